/*
 * Drives the project-detail booking flow end to end under Robolectric against an in-process HTTP
 * server that each test starts fresh and stops afterwards. Tests build the activities, click their
 * views, wait for the asynchronous network work through Support.waitFor, and then check three
 * things: what the screens show, what the server holds (read back through the order page-list
 * endpoint or the server's private tripShares list), and what the app left in SharedPreferences.
 * Login state lives in the "mltest" preferences, which both the app and the post helper read.
 */
package com.dalvivo.user.embranchment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dalvivo.user.R;
import com.dalvivo.user.Support;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.comm.SpListUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** ProjectDetails (order, confirm dialog, appointment), MakeAnAppointment, QueryDetailsProjectDetails. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailsTest {
    /**
     * Replaced in every setUp, so orders, tokens and trip shares never carry over from one test to
     * the next.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A new server reloads its seed data, so order counts and the empty appointment list at
        // the start of a test depend only on that data.
        server = Support.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent BranchJ builds for its second row. */
    private static Intent branchRow() {
        Bundle bd = new Bundle();
        bd.putString("SelectId", "1");
        bd.putString("UserName", "云端饭局");
        bd.putString("UserNumber", "约三五好友，线上共进晚餐小酌几杯，共享一段有陪伴感的用餐时光。");
        bd.putString("Images", "https://xcx-img.bj.bcebos.com/dev-new-04.png");
        return new Intent(Support.app(), ProjectDetails.class).putExtra("Message", bd);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the id is absent under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // Empty when no one has logged in, and the server then answers with its 401 body.
        String token = Support.app().getSharedPreferences("mltest", Context.MODE_PRIVATE).getString("token", "");
        // The token goes in bare, without a scheme prefix, because the server looks it up exactly
        // as sent.
        Request request = new Request.Builder().url(HttpUtil_Common.getBaseUrl() + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // The call runs synchronously on the test thread; try-with-resources closes the response
        // once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static JSONArray orders() throws Exception {
        // The request's userId must match the token's user, or the server returns no data and
        // getJSONObject throws; the size of 50 caps the records, so count comparisons hold only
        // while user 1001 has fewer than 50 orders.
        return post("/order/pageList", new JSONObject().put("userId", 1001).put("size", 50)).getJSONObject("data").getJSONArray("records");
    }

    /** The project page, the order placed at the stand-in, the dialog, the appointment listed. */
    @Test
    public void orderFromProjectPageIsStoredAndListedAsAppointment() throws Exception {
        Support.login();
        ProjectDetails page = Robolectric.buildActivity(ProjectDetails.class, branchRow()).setup().get();
        assertEquals("项目名称:云端饭局", text(page.getWindow().getDecorView(), R.id.project_name));
        assertTrue(text(page.getWindow().getDecorView(), R.id.xianshineirong).startsWith("项目详情:约一场云端饭局"));

        MakeAnAppointment before = Robolectric.buildActivity(MakeAnAppointment.class).setup().get();
        // Zero rows shows that no appointment list has been saved yet.
        assertEquals(0, ((ListView) before.findViewById(R.id.home_list_make_an_appointment)).getAdapter().getCount());
        // Baseline count taken before any click, so the later +1 proves exactly one order was
        // created across both dialog passes.
        int orders = orders().length();

        // The dialog's back orders nothing; only its confirm places the order.
        for (int button : new int[]{R.id.btn_cancel_back, R.id.btn_cancel_confirm}) {
            // Each pass opens a fresh dialog, and getLatestDialog picks it up: first back is
            // tapped, then confirm.
            page.findViewById(R.id.btn_confirm).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CancelProjectDetailsDialog && dialog.isShowing());
            assertEquals("项目:云端饭局", text(dialog.getWindow().getDecorView(), R.id.tv_cancel_prompt));
            dialog.findViewById(button).performClick();
        }
        // Ordering completes off the main thread; the saved appointment list appearing marks the
        // end of the whole chain.
        Support.waitFor(() -> SpListUtil.getList(Support.app(), "user_list", Subscribe.class) != null);

        // The payment path the server returns carries orderId=<n>, and find() is required before
        // group(1) can be read.
        Matcher paid = Pattern.compile("orderId=(\\d+)").matcher(
                Support.app().getSharedPreferences("filter", Context.MODE_PRIVATE).getString("pathpay", ""));
        assertTrue(paid.find());
        JSONArray records = orders();
        assertEquals(orders + 1, records.length());
        JSONObject order = null;
        for (int i = 0; i < records.length(); i++) {
            // If no record matches, order stays null and the next line fails with a
            // NullPointerException rather than an assertion message.
            if (records.getJSONObject(i).getString("orderId").equals(paid.group(1))) order = records.getJSONObject(i);
        }
        assertEquals("1001", order.getString("userId"));
        // The server marks orders from this screen's endpoint as 2 and orders from the filter
        // screen's endpoint as 1; status 0 means unpaid.
        assertEquals("2", order.getString("sourceType"));
        assertEquals("0", order.getString("orderStatus"));

        // A new activity instance rereads the stored list, so the row count reflects what was
        // persisted rather than in-memory state.
        ListView list = Robolectric.buildActivity(MakeAnAppointment.class).setup().get()
                .findViewById(R.id.home_list_make_an_appointment);
        assertEquals(1, list.getAdapter().getCount());
        // Passing null as the convert view forces the adapter to inflate a new row to read from.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("项目名称云端饭局", text(row, R.id.proName));
        assertEquals("项目详情:约三五好友，线上共进晚餐小酌几杯，共享一段有陪伴感的用餐时光。", text(row, R.id.xiangmuhuodong));
        // The order number is "xk" followed by 14 digits of yyyyMMddHHmmss and the order sequence
        // zero-padded to 6 digits, which makes 20 digits.
        assertTrue(text(row, R.id.pro_id).matches("订单编号:xk\\d{20}"));
    }

    /** Error paths: no login asks for one; a stale token shows the server's message; neither saves an appointment. */
    @Test
    public void orderRefusedWithoutValidLogin() throws Exception {
        ProjectDetails page = Robolectric.buildActivity(ProjectDetails.class, branchRow()).setup().get();
        page.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_confirm).performClick();
        // Checked right after the click with no waiting, so the missing login is caught before any
        // request is sent.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // commit() writes synchronously, so the next click already sees the id and the bogus
        // token.
        Support.app().getSharedPreferences("mltest", Context.MODE_PRIVATE).edit()
                .putString("id", "1001").putString("token", "expired").commit();
        page.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_confirm).performClick();
        // The server knows no token "expired", so it returns 401 with the message that this toast
        // shows.
        Support.waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(SpListUtil.getList(Support.app(), "user_list", Subscribe.class));
    }

    /** SpListUtil: nothing stored reads as null; a saved list reads back; clear removes it. */
    @Test
    public void spListUtilSavesReadsAndClears() {
        Context app = Support.app();
        // A key that was never saved reads as null, not as an empty list.
        assertNull(SpListUtil.getList(app, "k", Subscribe.class));
        LinkedList<Subscribe> list = new LinkedList<>();
        for (String name : new String[]{"a", "b"}) {
            Subscribe s = new Subscribe();
            s.setProName(name);
            list.add(s);
        }
        SpListUtil.saveList(app, "k", list);
        LinkedList<Subscribe> read = SpListUtil.getList(app, "k", Subscribe.class);
        // Element 1 being "b" shows that the save-and-read round trip keeps the order of the list.
        assertEquals("b", read.get(1).getProName());
        assertEquals(2, read.size());
        SpListUtil.clear(app, "k");
        assertNull(SpListUtil.getList(app, "k", Subscribe.class));
    }

    /** Order detail shown, map at the fix with the companions near it, trip shared and stored. */
    @Test
    public void orderScreenShowsDetailNearbyUsersAndSharesTrip() throws Exception {
        Support.login();
        Support.setDeviceLocation(Support.LAT, Support.LNG);
        // The screen takes the order to show from these preferences rather than from its intent.
        Support.app().getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE).edit().putString("orderId", "3003").commit();
        QueryDetailsProjectDetails screen = Robolectric.buildActivity(QueryDetailsProjectDetails.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The order id only fills in once the detail request returns, so this wait gates every
        // assertion below it.
        Support.waitFor(() -> text(root, R.id.tv_order_id).equals("xk20261216150830003003"));
        assertEquals("咖啡喝茶", text(root, R.id.tv_service_type));
        assertEquals("长沙市岳麓区橘子洲头", text(root, R.id.tv_location));
        assertEquals("2小时", text(root, R.id.tv_duration));
        assertEquals("¥240", text(root, R.id.tv_actual_amount));
        assertEquals("21岁", text(root, R.id.tv_age));

        BaiduMap map = ((MapView) screen.findViewById(R.id.map_view_new)).getMap();
        // The map is centered on the device fix, not on the order's service address.
        assertEquals(Support.LAT, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(Support.LNG, map.getMapStatus().target.longitude, 1e-9);
        // Within the 500 km radius of Changsha: the six there and Wuhan, not Guangzhou.
        Support.waitFor(() -> map.getMarkers().size() == 7);
        // A TreeSet sorts the ids as strings and ignores duplicates, so the string comparison
        // below checks the exact set of ids regardless of marker order.
        TreeSet<String> ids = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            ids.add(m.getExtraInfo().getString("userId"));
        }
        assertEquals("[2001, 2002, 2003, 2004, 2005, 2006, 2007]", ids.toString());

        screen.findViewById(R.id.btn_share_querydetails).performClick();
        Support.waitFor(() -> "分享成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Reads the server's private list through reflection; the server exposes no endpoint for
        // listing shares.
        List<Map<String, Object>> shares = ReflectionHelpers.getField(server, "tripShares");
        assertEquals(1, shares.size());
        // The server stores its own orderId string, so this holds whether the app sends the id as
        // 3003 or 3003.0.
        assertEquals("3003", shares.get(0).get("orderId"));
        assertEquals("1001", shares.get(0).get("userId"));
        // The shared location is the order's service address as displayed on the screen.
        assertEquals("长沙市岳麓区橘子洲头", shares.get(0).get("locationInfo"));
    }

    /** Share tapped while the order detail is not loaded (here refused without login) says so and sends nothing. */
    @Test
    public void shareWithoutOrderDetailSaysSo() {
        Support.app().getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE).edit().putString("orderId", "3003").commit();
        QueryDetailsProjectDetails screen = Robolectric.buildActivity(QueryDetailsProjectDetails.class).setup().get();
        // Tapped immediately after setup, before any detail could arrive; without a login the
        // detail request is refused in any case.
        screen.findViewById(R.id.btn_share_querydetails).performClick();
        assertEquals("订单详情未加载，无法分享", ShadowToast.getTextOfLatestToast());
        // An empty list confirms the app never posted a share.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(server, "tripShares")).size());
    }
}
