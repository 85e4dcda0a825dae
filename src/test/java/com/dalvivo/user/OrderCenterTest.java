/*
 * Exercises OrderCenter, the PageList_Adapter rows it shows, and MyActivity under Robolectric.
 * Before each test, setUp starts an AppServer and logs in through Support, so the app's requests
 * carry a session. open waits until the list holds the eight orders the server returns for that
 * user. row builds a fresh row view through the adapter, and states, text and waitForDialog read
 * what is shown. The cancel and pay tests press controls inside those rows, then check dialogs,
 * Toasts and preferences, and use serverStatus to read the status the server holds afterwards.
 * Tests that need a failing network point HttpUtil_Common at a base URL that can't be reached.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.user.comm.CancelOrderDialog;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.photoalbum.Photo_AlbumActivity;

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

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** OrderCenter, the PageList_Adapter rows it shows, and MyActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderCenterTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        // The list requests made by OrderCenter depend on the session that this login leaves.
        Support.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's orders are listed, the status tabs filter them, a row opens the order screen. */
    @Test
    public void listsOrdersByTabAndOpensOne() {
        OrderCenter a = open();
        ListView list = a.findViewById(R.id.order_center);
        // All eight orders in the server's order, one status each; the state column shows the
        // status text.
        assertEquals(Arrays.asList("待支付", "服务中", "待接单", "已接单", "待确认完成", "已取消", "已完成", "未付款的已取消"), states(list));
        // Row 0 is built through getView with no recycled view, so it shows the first order
        // exactly as the adapter holds it.
        View first = row(list, 0);
        assertEquals("xk20261218093015003001", text(first, R.id.pagelist_id));
        assertEquals("就餐搭子", text(first, R.id.pagelist_projectname));
        // The list shows the price with no decimals, while the cancel dialog below shows amounts
        // with two decimals.
        assertEquals("¥400", text(first, R.id.pagelist_price));

        // The tabs filter the same list in place. tv_doing gathers three statuses (服务中, 已接单 and
        // 待确认完成), while the other tabs tested here each keep a single status.
        a.findViewById(R.id.tv_wait_pay).performClick();
        assertEquals(Arrays.asList("待支付"), states(list));
        a.findViewById(R.id.tv_wait_accept).performClick();
        assertEquals(Arrays.asList("待接单"), states(list));
        a.findViewById(R.id.tv_doing).performClick();
        assertEquals(Arrays.asList("服务中", "已接单", "待确认完成"), states(list));
        a.findViewById(R.id.tv_done).performClick();
        assertEquals(Arrays.asList("已完成"), states(list));

        // Under the done tab the one remaining row is order 3006; clicking it stores that id in
        // mlorderdetails and starts QueryDetails.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("3006", Support.app().getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE).getString("orderId", null));
        assertEquals(QueryDetails.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Back on the all tab the eight orders return, so the earlier filters did not remove
        // anything from the data they filter.
        a.findViewById(R.id.tv_all).performClick();
        assertEquals(8, list.getAdapter().getCount());
    }

    /** A row's cancel asks the refund, shows it; "暂不取消" keeps the order, "确认取消" cancels it at the server. */
    @Test
    public void cancelsWithRefund() throws Exception {
        OrderCenter a = open();
        ListView list = a.findViewById(R.id.order_center);

        // Row 3 is the 已接单 order. Its cancel control fetches the refund and shows it in a
        // CancelOrderDialog, so the test waits for the dialog to appear.
        row(list, 3).findViewById(R.id.quxiozhifu).performClick();
        CancelOrderDialog taken = waitForDialog();
        assertEquals("陪玩已接单，取消将扣除订单金额的20%作为违约金", text(taken, R.id.tv_cancel_prompt));
        assertEquals("¥192.00", text(taken, R.id.tv_cancel_amount));
        // btn_cancel_back only dismisses the dialog and sends no cancel.
        taken.findViewById(R.id.btn_cancel_back).performClick();
        assertFalse(taken.isShowing());
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());

        // Row 2 is the 待接单 order, which has not been accepted yet, and its prompt promises a full
        // refund.
        row(list, 2).findViewById(R.id.quxiozhifu).performClick();
        CancelOrderDialog waiting = waitForDialog();
        assertEquals("陪玩尚未接单，取消后全额退款", text(waiting, R.id.tv_cancel_prompt));
        assertEquals("¥450.00", text(waiting, R.id.tv_cancel_amount));
        // Confirming sends the cancel. The test polls until order 3002 has status 6 at the server,
        // then checks that 3003 still has status 2, so only the pressed row's order changed.
        waiting.findViewById(R.id.btn_cancel_confirm).performClick();
        assertFalse(waiting.isShowing());
        Support.waitFor(() -> "6".equals(serverStatus("3002")));
        assertEquals("2", serverStatus("3003"));

        // The base URL is broken only after the dialog is up, so the refund query succeeds and
        // only the confirm request fails, shown as 网络请求失败.
        row(list, 3).findViewById(R.id.quxiozhifu).performClick();
        CancelOrderDialog lost = waitForDialog();
        HttpUtil_Common.setBaseUrl("http://127.0.0.1:1/player");
        lost.findViewById(R.id.btn_cancel_confirm).performClick();
        Support.waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list can't be had: a message, and the tabs filter an empty list. */
    @Test
    public void failedListShowsMessageAndTabsStillWork() {
        // The URL is broken before the activity starts, so the first list request fails; the
        // adapter must still exist, and every tab must give zero rows without throwing.
        HttpUtil_Common.setBaseUrl("http://127.0.0.1:1/player");
        OrderCenter a = Robolectric.buildActivity(OrderCenter.class).setup().get();
        Support.waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = a.findViewById(R.id.order_center);
        for (int tab : new int[]{R.id.tv_wait_pay, R.id.tv_wait_accept, R.id.tv_doing, R.id.tv_done, R.id.tv_all}) {
            a.findViewById(tab).performClick();
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    /** The screen left before the list arrives: the late answer crashes nothing. */
    @Test
    public void lateListAfterLeavingCrashesNothing() throws Exception {
        // The latch holds the slow server's answer until the activity has been destroyed, so the
        // reply arrives after the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system choose a free port; the handler answers every path under /player
        // with an empty records list.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/player", ex -> {
            try { left.await(); } catch (InterruptedException ignored) { }
            byte[] b = "{\"data\":{\"records\":[]}}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        slow.start();
        // A crash on a background thread would go to the default uncaught handler. Collecting
        // those throwables turns a crash in the late callback into a failed assertion, and the
        // finally block restores the previous handler.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            HttpUtil_Common.setBaseUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/player");
            // The whole lifecycle up to destroy runs while the request is still held at the
            // server.
            Robolectric.buildActivity(OrderCenter.class).setup().pause().stop().destroy();
            left.countDown();
            // A fixed second gives the released answer time to be parsed and delivered before the
            // crash list is checked.
            Thread.sleep(1000);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            slow.stop(0);
        }
    }

    /** An unpaid row's pay shows the time dialog, gets a path, tries WeChat; a paid order is refused with its msg. */
    @Test
    public void paysAgain() {
        OrderCenter a = open();
        ListView list = a.findViewById(R.id.order_center);

        // Row 0 is unpaid order 3001. Its pay control shows a dialog containing rv_date, then
        // fetches a payment path and tries WeChat, which fails here with 微信跳转失败.
        row(list, 0).findViewById(R.id.pagelist_cancel).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        assertTrue(time.isShowing());
        assertNotNull(time.findViewById(R.id.rv_date));
        Support.waitFor(() -> "微信跳转失败".equals(ShadowToast.getTextOfLatestToast()));
        // The payment path is stored in the filter preferences under pathpay. The trailing & in
        // orderId=3001& keeps a longer id such as 30011 from matching.
        String path = Support.app().getSharedPreferences("filter", Context.MODE_PRIVATE).getString("pathpay", "");
        assertTrue(path, path.contains("orderId=3001&"));

        // payDialog is called directly for 3002, which is not unpaid, so the server refuses it and
        // its msg appears as the Toast.
        a.payDialog("3002");
        Support.waitFor(() -> "该订单不是待支付状态，无需再次支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Adapter: a row recycled from an accepted order ("2") to an unpaid one ("0") shows its pay control again. */
    @Test
    public void recycledRowShowsPayAgain() {
        ListView list = open().findViewById(R.id.order_center);
        // Row 3's view, last bound to an accepted order, is passed as convertView for order 0.
        // Binding must reset each block's visibility and must not keep what the old order set.
        View recycled = list.getAdapter().getView(0, row(list, 3), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.pagelist_cancel).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.linearlayout_adpter_daizhifu).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.linearlayout_adpter_daijiedan).getVisibility());
    }

    /** Adapter: a recycled row shows only its own order's blocks; time left is in tenths of an hour. */
    @Test
    public void rowsShowTheirOwnOrder() {
        OrderCenter a = open();
        ListView list = a.findViewById(R.id.order_center);
        // Row 5 (已取消) is reused for row 6 (已完成); the refund and cancelled blocks must be hidden
        // again, and the number and amount blocks shown.
        View done = list.getAdapter().getView(6, row(list, 5), list);
        assertEquals(View.GONE, done.findViewById(R.id.linearlayout_tuikuanjine).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.linearlayout_adpter_yiquxiao).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.linearlayout_dingdianbianhao).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.linearlayout_dingdanjine).getVisibility());
        // An 服务中 order bound onto row 0's unpaid view hides the unpaid block, and its image is
        // left with no drawable.
        View inService = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals(View.GONE, inService.findViewById(R.id.linearlayout_adpter_daizhifu).getVisibility());
        assertNull(((ImageView) inService.findViewById(R.id.pagelist_adapter_image)).getDrawable());
        // Row 7 (未付款的已取消) bound onto row 3's view hides the accepted-order block.
        View unpaidCancelled = list.getAdapter().getView(7, row(list, 3), list);
        assertEquals(View.GONE, unpaidCancelled.findViewById(R.id.linearlayout_adpter_daijiedan).getVisibility());

        // A lone order with status 2, a duration of 2 and a start 25 minutes ago, shown by a new
        // adapter whose third argument is null.
        PageList p = new PageList();
        p.setOrderStatus("2");
        p.setServiceDuration("2");
        p.setServiceStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 25 * 60_000)));
        View v = new PageList_Adapter(new LinkedList<>(List.of(p)), a, null).getView(0, null, list);
        // 2 hours minus about 25 minutes leaves about 95 minutes, which is 1.58 hours. Shown to a
        // tenth, that is 1.6小时.
        assertEquals("1.6小时", text(v, R.id.pagelist_enstime));
    }

    /** MyActivity: each row of the "mine" hub opens its screen, and both ways back go to HomeActivity. */
    @Test
    public void myRowsOpenTheirScreens() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Each pair is a clickable id and the activity it must start; the two rows that lead home
        // must also set FLAG_ACTIVITY_CLEAR_TOP.
        Object[][] rows = {{R.id.tv_my_order, OrderCenter.class}, {R.id.tv_my_security, SecurityCenter.class},
                {R.id.tv_my_complaint, ComplaintAndAdvice.class}, {R.id.tv_my_detail, Detail.class},
                {R.id.tv_my_personal, PersonalDetails.class}, {R.id.tv_my_album, Photo_AlbumActivity.class},
                {R.id.tv_my_back, HomeActivity.class}, {R.id.tab_home, HomeActivity.class}};
        for (Object[] r : rows) {
            my.findViewById((Integer) r[0]).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop reads only what
            // its own click started.
            Intent started = shadowOf(my).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), started.getComponent().getClassName());
            if (r[1] == HomeActivity.class) {
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
    }

    /**
     * The list arrives after setup returns, so this waits until the adapter exists and holds all
     * eight orders.
     */
    private OrderCenter open() {
        OrderCenter a = Robolectric.buildActivity(OrderCenter.class).setup().get();
        ListView list = a.findViewById(R.id.order_center);
        Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        return a;
    }

    /**
     * A null convertView makes the adapter inflate a new row, so the result doesn't depend on what
     * the ListView laid out or recycled.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> states(ListView list) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.add(text(row(list, i), R.id.adapter_state));
        return s;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The dialog appears only after the refund answer arrives, so this polls until the latest
     * dialog is a CancelOrderDialog that is showing.
     */
    private static CancelOrderDialog waitForDialog() {
        Support.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CancelOrderDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CancelOrderDialog) ShadowDialog.getLatestDialog();
    }

    /** The order's status as the server now holds it (pageList over HTTP). */
    private static String serverStatus(String orderId) {
        Context app = Support.app();
        String token = app.getSharedPreferences("mltest", Context.MODE_PRIVATE).getString("token", "");
        Request request = new Request.Builder().url(HttpUtil_Common.getBaseUrl() + "/order/pageList").addHeader("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"userId\":1001,\"size\":100}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray records = new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                if (orderId.equals(records.getJSONObject(i).getString("orderId"))) return records.getJSONObject(i).getString("orderStatus");
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
