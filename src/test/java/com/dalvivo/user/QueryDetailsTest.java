/*
 * Tests QueryDetails and OrderDetails against an in-process AppServer. Before each test, setUp
 * starts the server, points HttpUtil_Common's base URL at it, logs in, sets a GPS fix at
 * Support.LAT/LNG, and stores order "3003" in the "mlorderdetails" preferences; tearDown stops the
 * server. Network answers arrive through the main looper, so the tests wait with Support.waitFor.
 * They read QueryDetails' private orderList by reflection and tell user markers on the BaiduMap by
 * the "userId" in their extra info.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;

/** QueryDetails, the order screen, and OrderDetails with OrderQueryDialog. */
@RunWith(RobolectricTestRunner.class)
public class QueryDetailsTest {
    /**
     * A new server is started for each test and stopped in tearDown, so no test sees another's
     * server.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        Support.login();
        Support.setDeviceLocation(Support.LAT, Support.LNG);
        // commit() writes synchronously, so the order id is stored before any activity reads it.
        Support.app().getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE).edit().putString("orderId", "3003").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened as WXEntryActivity opens it: order detail, my location, nearby users' avatars around the fix. */
    @Test
    public void orderScreenShowsOrderLocationAndUsers() throws Exception {
        Intent intent = new Intent(Support.app(), QueryDetails.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        QueryDetails q = Robolectric.buildActivity(QueryDetails.class, intent).setup().get();
        BaiduMap map = ((MapView) q.findViewById(R.id.map_view)).getMap();

        // orderList can still be null before the answer arrives, so it is null-checked before
        // isEmpty.
        Support.waitFor(() -> orders(q) != null && !orders(q).isEmpty());
        assertEquals("3003", orders(q).get(0).getOrderId());
        assertEquals("2", orders(q).get(0).getOrderStatus());

        // The fix set in setUp must reach the location layer and the map centre unchanged, within
        // 1e-9.
        MyLocationData me = map.getLocationData();
        assertEquals(Support.LAT, me.latitude, 1e-9);
        assertEquals(Support.LNG, me.longitude, 1e-9);
        assertEquals(Support.LAT, map.getMapStatus().target.latitude, 1e-9);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已定位到我的位置"));

        // Only markers carrying extra info count as users; the TreeSet makes the comparison ignore
        // order and collapse duplicates.
        Support.waitFor(() -> userIds(map).size() == 7);
        assertEquals(new TreeSet<>(List.of("2001", "2002", "2003", "2004", "2005", "2006", "2007")), userIds(map));
        for (Marker m : map.getMarkers()) {
            if (m.getExtraInfo() != null) assertEquals(100, m.getIcon().getBitmap().getWidth());
        }
        // Markers without user info are told apart only by their z-index, 50 and 200.
        assertTrue("the radar and the user icon stay", map.getMarkers().stream().anyMatch(m -> m.getZIndex() == 50)
                && map.getMarkers().stream().anyMatch(m -> m.getZIndex() == 200));
    }

    /** The screen closed before the nearby users' answer comes; the answer is dropped. */
    @Test
    public void answerAfterCloseIsDropped() throws Exception {
        // create() alone, without setup(); the closeOnFix listener is expected to destroy the
        // activity when the fix comes, and the final assertion checks that it did.
        ActivityController<QueryDetails> c = Robolectric.buildActivity(QueryDetails.class).create();
        c.get().mLocationClient.registerLocationListener(HomeActivityTest.closeOnFix(c));
        // An OKHTTP log line shows the request went out; the sleep gives the answer time to
        // arrive, and idling then delivers its callback to an already destroyed activity.
        Support.waitFor(() -> !ShadowLog.getLogsForTag("OKHTTP").isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isDestroyed());
    }

    /** OrderDetails: the order dialog shows the order, counts down, calls its listeners, and disables pay at the end; the detail is asked. */
    @Test
    public void orderDialogCountsDownAndCallsListeners() {
        OrderDetails od = Robolectric.buildActivity(OrderDetails.class).setup().get();
        OrderQueryDialog d = (OrderQueryDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String info = ((TextView) d.findViewById(R.id.tv_order_info)).getText().toString();
        assertTrue(info, info.startsWith("订单金额：¥200.00\n服务类型：就餐搭子\n服务地点：哈基西餐厅（西单店）"));
        assertTrue(info, info.contains("时长：2小时") && info.endsWith("服务人数：2\n志趣爱好：美食家"));
        TextView countdown = d.findViewById(R.id.tv_countdown);
        // Accepts 1771 or 1772 seconds, that is 29:31 or 29:32, allowing for a second or two
        // already gone.
        int left = seconds(countdown);
        assertTrue(countdown.getText().toString(), left > 29 * 60 + 30 && left <= 29 * 60 + 32);
        // idleFor advances the looper clock, so a drop of exactly 60 shows that the countdown
        // follows looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(left - 60, seconds(countdown));

        AtomicInteger paid = new AtomicInteger();
        // The listener is set after the dialog is shown; the pay click calls it once and leaves
        // the dialog open.
        d.setOnPayClickListener(paid::incrementAndGet);
        Button pay = d.findViewById(R.id.btn_pay);
        pay.performClick();
        assertEquals(1, paid.get());
        assertTrue(d.isShowing());

        // Another 1772 seconds goes past zero from either start value (at most 1712 left), after
        // which pay must be disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29 * 60 + 32));
        assertFalse(pay.isEnabled());

        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());

        // A log line under "打印数据:" containing the order number shows that the detail request was
        // made; the map must then be centred on latitude 39.5427.
        Support.waitFor(() -> ShadowLog.getLogsForTag("打印数据:").stream().anyMatch(l -> l.msg.contains("xk20261216150830003003")));
        assertEquals(39.5427, ((MapView) od.findViewById(R.id.bmapView_order_details)).getMap().getMapStatus().target.latitude, 1e-9);
    }

    /**
     * Parses "mm:ss" with no checks, so "29:31" gives 29 * 60 + 31 = 1771.
     */
    private static int seconds(TextView mmss) {
        String[] p = mmss.getText().toString().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * A renamed or retyped field surfaces as an AssertionError rather than a reflection error.
     */
    @SuppressWarnings("unchecked")
    private static List<PageList> orders(QueryDetails q) {
        try {
            Field f = QueryDetails.class.getDeclaredField("orderList");
            f.setAccessible(true);
            return (List<PageList>) f.get(q);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Markers without extra info are skipped.
     */
    private static Set<String> userIds(BaiduMap map) {
        Set<String> ids = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            if (m.getExtraInfo() != null) ids.add(m.getExtraInfo().getString("userId"));
        }
        return ids;
    }
}
