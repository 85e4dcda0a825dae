/*
 * Drives the filter screen by tapping option texts inside its cards and turning the time wheels.
 * It then reads the estimate text, the order dialog and, through the server's pageList endpoint,
 * the orders stored for user 1001. start seeds the saved place and project that the screen reads,
 * card finds a card by its index in ll_right_all, and tap clicks the view that carries an option's
 * listener. Only tests that place orders start the server, so stop checks for null.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.HashSet;
import java.util.Set;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** FilterActivity, its conditions, estimate, order and WeChat payment attempt. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    private AppServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** Conditions tapped, estimate shown, order stored unpaid at the server, order dialog, WeChat absent. */
    @Test
    public void choosesConditionsOrdersAndTriesWeChat() throws Exception {
        server = Support.startServer();
        Support.login();
        FilterActivity a = start();
        Button confirm = a.findViewById(R.id.btn_confirm);
        // Ids taken before ordering let the new order be told apart from any the server already
        // holds.
        Set<String> before = orderIds();

        confirm.performClick();
        assertEquals("请选择全部条件", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        tap(a, 1, "25-30");
        tap(a, 2, "160-168");
        tap(a, 3, "50-60");
        tap(a, 4, "旅游达人");
        tap(a, 5, "2人");
        tap(a, 6, "150-200");
        pickTime(a, 1, 10, 0);
        tap(a, 8, "3小时");
        // 150-200 per hour for 3 hours gives 200 × 3 = 600, the top of the price range times the
        // hours.
        assertEquals("预估 ¥600.00", estimate(a));

        confirm.performClick();
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("就餐搭子", text(d, R.id.tv_service));
        assertEquals("五一广场", text(d, R.id.tv_address));
        assertEquals("25-30", text(d, R.id.tv_age));
        assertEquals("160-168CM", text(d, R.id.tv_height));
        assertEquals("3小时", text(d, R.id.tv_duration));
        assertEquals("¥600", text(d, R.id.tv_price));

        JSONArray records = orders().getJSONArray("records");
        JSONObject placed = null;
        // Exactly one record may be new; a second new one trips the assertNull.
        for (int i = 0; i < records.length(); i++) {
            if (!before.contains(records.getJSONObject(i).getString("orderId"))) {
                assertNull("one new order", placed);
                placed = records.getJSONObject(i);
            }
        }
        assertNotNull(placed);
        assertEquals("1001", placed.getString("userId"));
        assertEquals("0", placed.getString("orderStatus"));
        assertEquals("3", placed.getString("serviceDuration"));
        // The stored price is the per-hour 200, not the 600 total.
        assertEquals("200", placed.getString("userOrderPrice"));
        assertEquals("五一广场", placed.getString("serviceAddress"));
        assertTrue(placed.getString("serviceStartTime").endsWith(" 10:00"));

        d.findViewById(R.id.btn_pay).performClick();
        assertEquals("微信跳转失败", ShadowToast.getTextOfLatestToast());
        // There are two Toasts in all, the earlier refusal and the WeChat failure, so ordering
        // itself showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A failed WeChat hand-off leaves the order unpaid, at status 0.
        assertEquals("0", order(placed.getString("orderId")).getString("orderStatus"));
    }

    /** Per-hour top price x hours x the rate of the duration's bracket, shown in the estimate. */
    @Test
    public void estimateFollowsDurationBrackets() {
        FilterActivity a = start();
        // With no price tapped, the rate is 150 per hour (4小时 gives 600). Up to 4 hours the full
        // amount shows. Beyond that a discount applies and both amounts show: 5h ×0.85, 6h ×0.8,
        // 7h ×0.75, 9h and 10h ×0.7, 12h ×0.65. For 9 hours, 150 × 9 = 1350, and × 0.7 = 945.
        String[][] cases = {
                {"4小时", "预估 ¥600.00"},
                {"5小时", "预估:637.5元  原价750元"},
                {"6小时", "预估:720元  原价900元"},
                {"7小时", "预估:787.5元  原价1050元"},
                {"9小时", "预估:945元  原价1350元"},
                {"10小时", "预估:1050元  原价1500元"},
                {"12小时", "预估:1170元  原价1800元"},
        };
        for (String[] c : cases) {
            tap(a, 8, c[0]);
            assertEquals(c[0], c[1], estimate(a));
        }
    }

    /** A gender tap rebuilds the cards from the other table and drops the other choices. */
    @Test
    public void genderTapRebuildsCards() {
        FilterActivity a = start();
        tap(a, 6, "250-300");
        pickTime(a, 1, 10, 0);
        tap(a, 8, "5小时");
        tap(a, 0, "男");
        // The rebuilt cards offer other options, 18-23 and 11小时 among them.
        assertNotNull(find(card(a, 1), "18-23"));
        assertNotNull(find(card(a, 8), "11小时"));
        // Duration falls back to 2小时 and the price choice is dropped, so the estimate is 150 × 2 =
        // 300.
        assertTrue(find(card(a, 8), "2小时").isSelected());
        assertEquals("预估 ¥300.00", estimate(a));
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择全部条件", ShadowToast.getTextOfLatestToast());
    }

    /** A start time too late for a duration greys it out; tapping it tells the latest start. */
    @Test
    public void lateStartRefusesLongDurations() {
        FilterActivity a = start();
        pickTime(a, 1, 20, 0);
        tap(a, 8, "3小时");
        // The tap is refused because 20:00 is later than 19:30, the latest 3-hour start; the
        // default 2 hours stays, so 150 × 2 = 300.
        assertEquals("3小时最晚19:30开始", ShadowToast.getTextOfLatestToast());
        assertEquals("预估 ¥300.00", estimate(a));
        pickTime(a, 1, 19, 30);
        tap(a, 8, "3小时");
        // At 19:30 the same tap is taken: 150 × 3 = 450.
        assertEquals("预估 ¥450.00", estimate(a));
        pickTime(a, 1, 21, 0);
        // Moving to 21:00 drops the 3-hour choice, the estimate shows 0.00 in the discount format,
        // and confirm is refused as incomplete.
        assertEquals("预估:0.00元", estimate(a));
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择全部条件", ShadowToast.getTextOfLatestToast());
    }

    /** A start already past is refused; with no one logged in nothing is sent; a lost request is told. */
    @Test
    public void pastStartNoUserAndLostRequest() throws Exception {
        while (!LocalTime.now().isAfter(LocalTime.of(0, 1))) Thread.sleep(1000); // 00:00 today must lie behind now
        FilterActivity a = start();
        Button confirm = a.findViewById(R.id.btn_confirm);
        // Day 0 is today, so 00:00 has already passed once the wait above is over.
        pickTime(a, 0, 0, 0);
        confirm.performClick();
        assertEquals("开始时间已过，请重新选择", ShadowToast.getTextOfLatestToast());

        pickTime(a, 1, 10, 0);
        // No one is logged in at this point, so confirm opens no dialog.
        confirm.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        server = Support.startServer();
        Support.login();
        // Port 1 on this machine is expected to refuse the connection, so the order request fails
        // and the failure Toast appears.
        com.dalvivo.user.comm.HttpUtil_Common.setBaseUrl("http://127.0.0.1:1/player");
        confirm.performClick();
        Support.waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static FilterActivity start() {
        Context app = Support.app();
        // The saved place and project appear in the order dialog as the address and the service.
        app.getSharedPreferences("MyAppPrefsbaidu", Context.MODE_PRIVATE).edit().putString("key", "五一广场")
                .putString("city", "长沙市").putString("latitude", "28.1960").putString("longitude", "112.9770").commit();
        app.getSharedPreferences("MyAppPrefsproject", Context.MODE_PRIVATE).edit()
                .putString("selectID", "1").putString("selectName", "就餐搭子").commit();
        return Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)).setup().get();
    }

    private static ViewGroup card(FilterActivity a, int i) {
        return (ViewGroup) ((LinearLayout) a.findViewById(R.id.ll_right_all)).getChildAt(i);
    }

    private static void tap(FilterActivity a, int card, String tag) {
        TextView tv = find(card(a, card), tag);
        // Options wrapped in a FrameLayout take clicks on the wrapper, so the wrapper is what gets
        // clicked; the assertion fails if no listener ran.
        View target = tv.getParent() instanceof FrameLayout ? (View) tv.getParent() : tv;
        assertTrue(tag, target.performClick());
    }

    /** Turns the time wheels to day, hour and minute and reports the turn as the wheel does. */
    private static void pickTime(FilterActivity a, int day, int hour, int minute) {
        // Card 7 holds the time wheels; the minute wheel counts in tens, so 30 minutes is value 3.
        ViewGroup c = card(a, 7);
        ((NumberPicker) c.findViewById(R.id.np_date)).setValue(day);
        ((NumberPicker) c.findViewById(R.id.np_minute)).setValue(minute / 10);
        NumberPicker h = c.findViewById(R.id.np_hour);
        int old = h.getValue();
        h.setValue(hour);
        // NumberPicker.setValue does not notify the change listener, so the hour turn is reported
        // by hand. This comes after date and minute are set, so the screen reads the full time
        // when it reacts.
        shadowOf(h).getOnValueChangeListener().onValueChange(h, old, hour);
    }

    private static TextView find(View v, String text) {
        // Searches depth-first; Buttons are TextViews too, so a button's label matches as well.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String estimate(FilterActivity a) {
        return ((TextView) a.findViewById(R.id.buttongyugu)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Set<String> orderIds() throws Exception {
        Set<String> ids = new HashSet<>();
        JSONArray r = orders().getJSONArray("records");
        for (int i = 0; i < r.length(); i++) ids.add(r.getJSONObject(i).getString("orderId"));
        return ids;
    }

    private static JSONObject order(String id) throws Exception {
        JSONArray r = orders().getJSONArray("records");
        for (int i = 0; i < r.length(); i++) if (r.getJSONObject(i).getString("orderId").equals(id)) return r.getJSONObject(i);
        return null;
    }

    /** User 1001's orders as the server holds them (pageList with the stored token). */
    private static JSONObject orders() throws Exception {
        // The token saved by login authorises the call.
        String token = Support.app().getSharedPreferences("mltest", Context.MODE_PRIVATE).getString("token", "");
        // Size 100 asks for up to 100 records in a single page.
        Request request = new Request.Builder().url(com.dalvivo.user.comm.HttpUtil_Common.getBaseUrl() + "/order/pageList")
                .addHeader("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"userId\":1001,\"size\":100}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }
}
