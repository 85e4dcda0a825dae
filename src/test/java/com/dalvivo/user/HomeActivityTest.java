/*
 * Runs the home screen against a local server, with a logged-in user and, in the map tests, a
 * device location set through Support before the screen starts. Map tests wait for the location to
 * reach BaiduMap and then for the markers built from the nearby-users answer. The project tests
 * open the dialog from the project label and read its text views and the saved preferences.
 * tearDown resets Glide's shared instance as well as stopping the server.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bumptech.glide.Glide;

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

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import appserver.AppServer;

/** HomeActivity's map, my location and nearby avatars, its project dialog, and ProjectDialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        Support.login();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop();
    }

    /** The fix reaches the map, findNearUser is asked around it, each avatar becomes a clickable marker. */
    @Test
    public void mapShowsMyLocationAndNearbyAvatars() {
        // The location is set on the device before the screen starts, so the first location the
        // screen receives carries these coordinates.
        Support.setDeviceLocation(Support.LAT, Support.LNG);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BaiduMap map = ((MapView) home.findViewById(R.id.bmapView)).getMap();

        Support.waitFor(() -> map.getLocationData() != null);
        assertEquals(Support.LAT, map.getLocationData().latitude, 1e-9);
        assertEquals(Support.LNG, map.getLocationData().longitude, 1e-9);
        // The camera target moves to the location as well.
        assertEquals(Support.LAT, map.getMapStatus().target.latitude, 1e-9);

        // companions within 500 km of Changsha: 2001..2007 (Guangzhou's 2008 is ~570 km away)
        Support.waitFor(() -> map.getMarkers().size() == 7);
        // Sorting by userId makes the assertion independent of marker order.
        TreeMap<String, Marker> byUser = new TreeMap<>();
        for (Marker m : map.getMarkers()) {
            assertTrue(m.getIcon() != null);
            byUser.put(m.getExtraInfo().getString("userId"), m);
        }
        assertEquals("[2001, 2002, 2003, 2004, 2005, 2006, 2007]", byUser.keySet().toString());
        Marker first = byUser.get("2001");
        assertEquals("小鹿", first.getExtraInfo().getString("nickName"));
        // The marker sits at the user's coordinates from the server's answer.
        assertEquals(28.2305, first.getPosition().latitude, 1e-9);
        assertEquals(112.9412, first.getPosition().longitude, 1e-9);
        // A click on a marker is reported as handled.
        assertTrue(map.performMarkerClick(first));
    }

    /** The screen closed before the nearby users' answer comes; the answer is dropped. */
    @Test
    public void nearbyAnswerAfterCloseIsDropped() throws Exception {
        Support.setDeviceLocation(Support.LAT, Support.LNG);
        // Only create runs, and a second listener is added after the screen's own, so when a
        // location arrives the screen is destroyed before the nearby request is answered.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create();
        c.get().mLocationClient.registerLocationListener(closeOnFix(c));
        // The OKHTTP log shows the nearby request has gone out; the sleep gives its answer time to
        // arrive, and idling delivers whatever it posted to the main thread.
        Support.waitFor(() -> !ShadowLog.getLogsForTag("OKHTTP").isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes if handling the late answer raises nothing on the destroyed screen.
        assertTrue(c.get().isDestroyed());
    }

    /** A listener that closes the screen right after the screen's own listener had the fix. */
    static BDAbstractLocationListener closeOnFix(ActivityController<?> c) {
        return new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                c.destroy();
            }
        };
    }

    /** Without the location permission it is asked for; a refusal shows a Toast, a grant brings the fix. */
    @Test
    public void locationPermissionAskedThenGrantedOrRefused() {
        Support.setDeviceLocation(Support.LAT, Support.LNG);
        // Both location permissions are denied, so the screen asks for them on start, with the
        // fine one first.
        shadowOf(Support.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BaiduMap map = ((MapView) home.findViewById(R.id.bmapView)).getMap();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The denial is simulated by calling the result method directly.
        home.onRequestPermissionsResult(100, fine, new int[]{PackageManager.PERMISSION_DENIED});
        Support.waitFor(() -> true);
        assertEquals("请开启定位权限", ShadowToast.getTextOfLatestToast());
        // After a refusal, no location reaches the map.
        assertNull(map.getLocationData());

        // The app is granted the permission before the grant result is delivered, so the app
        // reports it as held, as on a device after the user agrees.
        shadowOf(Support.app()).grantPermissions(fine);
        home.onRequestPermissionsResult(100, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        Support.waitFor(() -> map.getLocationData() != null);
        assertEquals(Support.LAT, map.getLocationData().latitude, 1e-9);
    }

    /** The project dialog lists the server's 12 projects; the choice is saved, shown, preselected next time, and the search opens. */
    @Test
    public void projectDialogSavesTheChoice() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView lunchpartner = home.findViewById(R.id.lunchpartner);
        assertEquals("就餐搭子", lunchpartner.getText().toString());

        home.findViewById(R.id.TextView_Dizhilinearlayout).performClick();
        SharedPreferences project = Support.app().getSharedPreferences("MyAppPrefsproject", Context.MODE_PRIVATE);
        // The default project's id 1 is already saved when the address bar is tapped, and the tap
        // opens SearchBaiDu.
        assertEquals("1", project.getString("selectID", null));
        assertEquals(SearchBaiDu.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Dialog dialog = openProjectDialog(home);
        List<TextView> items = texts(dialog.findViewById(R.id.grid_layout));
        // There are twelve projects plus one tip for the selected project; the tip for 就餐搭子 is at
        // index 4.
        assertEquals(13, items.size());
        assertEquals("一起探店吃饭，不再一个人用餐", items.get(4).getText().toString());
        byText(dialog.findViewById(R.id.grid_layout), "馆场运动").performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("馆场运动", project.getString("selectName", null));
        // Choosing 馆场运动 saves its id 7 and its name together and relabels the home screen.
        assertEquals("7", project.getString("selectID", null));
        assertEquals("馆场运动", lunchpartner.getText().toString());

        Dialog again = openProjectDialog(home);
        assertTrue("the saved project's tip is shown",
                byText(again.findViewById(R.id.grid_layout), "羽毛球、台球、健身结伴运动") != null);
        // Closing with iv_close keeps the saved choice, which a fresh tap on the address bar then
        // confirms.
        again.findViewById(R.id.iv_close).performClick();
        home.findViewById(R.id.TextView_Dizhilinearlayout).performClick();
        assertEquals("馆场运动", project.getString("selectName", null));
    }

    /** ProjectDialog: 12 projects in rows of four, a tap selects, btn_ok hands the choice to the listener and dismisses. */
    @Test
    public void projectDialogHandsTheChoiceToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        // chosen::add records each name the dialog hands over.
        ProjectDialog dialog = new ProjectDialog(activity, chosen::add);
        dialog.show();
        LinearLayout container = dialog.findViewById(R.id.ll_container);
        assertEquals(3, container.getChildCount());
        List<TextView> items = texts(container);
        assertEquals(12, items.size());
        // The first project starts selected in 0xFFFF4D6D; tapping another gives it that colour
        // and returns the first to 0xff666666.
        assertEquals(0xFFFF4D6D, items.get(0).getCurrentTextColor());

        items.get(6).performClick();
        assertEquals(0xFFFF4D6D, items.get(6).getCurrentTextColor());
        assertEquals(0xff666666, items.get(0).getCurrentTextColor());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Index 6 is 馆场运动, the name handed to the listener.
        assertEquals(List.of("馆场运动"), chosen);
        assertFalse(dialog.isShowing());
    }

    private static Dialog openProjectDialog(HomeActivity home) {
        // The previous dialog is kept so the wait ends only on a newly shown one, not one already
        // open or dismissed.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.lunchpartner_linearlayout).performClick();
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        // Collects every TextView depth-first, Buttons included, since they extend TextView.
        if (root instanceof TextView) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static TextView byText(View root, String text) {
        // Returns the first match in depth-first order, or null.
        for (TextView tv : texts(root)) {
            if (text.equals(tv.getText().toString())) {
                return tv;
            }
        }
        return null;
    }
}
