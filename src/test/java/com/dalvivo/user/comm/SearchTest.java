/*
 * Drives the place search screen, the search filter and the place picker through Robolectric.
 * saveProject stores a project name under "selectName" in "MyAppPrefsproject" before the search
 * activity is built, and rows idles the main Looper past the search delay, lays out the results
 * list by hand and reads each row's name. The search tests type into the field, read the rows, tap
 * the first one and check the intent, result or toast. The last test starts a local AppServer
 * through Support and stops it in a finally block.
 */
package com.dalvivo.user.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapStatus;
import com.dalvivo.user.FilterActivity;
import com.dalvivo.user.R;
import com.dalvivo.user.SearchBaiDu;
import com.dalvivo.user.Support;
import com.dalvivo.user.baiduapi.SearchBaiDu_QueryDetailsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** The place search (SearchBaiDu), its blocked words (SearchFilter) and the place picker. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The saved project 馆场运动 searches "球馆 球场" (it was matched as 场馆运动 and searched nothing). */
    @Test
    public void savedProjectSearchesItsKeywords() {
        // The project is saved before the activity is built, so the search that starts on creation
        // uses it.
        saveProject("馆场运动");
        SearchBaiDu search = Robolectric.buildActivity(SearchBaiDu.class).setup().get();
        assertEquals(List.of("五棵松体育馆", "工人体育场"), rows(search));
    }

    /** A blocked or blank word shows the notice and hides the list; a good word lists places; a tap opens FilterActivity at the place. */
    @Test
    public void typedWordsAreFilteredSearchedAndOpened() {
        saveProject("就餐搭子");
        SearchBaiDu search = Robolectric.buildActivity(SearchBaiDu.class).setup().get();
        // The notice is hidden when the screen first opens.
        View forbid = search.findViewById(R.id.lainearlayout_forbid);
        RecyclerView list = search.findViewById(R.id.rvResults);
        EditText field = search.findViewById(R.id.etSearch);
        assertEquals(View.GONE, forbid.getVisibility());

        // Two blocked words and a whitespace-only string are each refused: the notice shows and
        // the list is gone.
        for (String refused : new String[]{"如家酒店", "足浴", "   "}) {
            field.setText(refused);
            assertEquals(refused, View.VISIBLE, forbid.getVisibility());
            assertEquals(refused, View.GONE, list.getVisibility());
        }

        field.setText("茶馆");
        assertEquals(View.GONE, forbid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("老舍茶馆"), rows(search));

        // Tapping the first row starts FilterActivity and stores the place name under "key" in
        // "MyAppPrefsbaidu".
        list.getChildAt(0).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("老舍茶馆", Support.app().getSharedPreferences("MyAppPrefsbaidu", Context.MODE_PRIVATE).getString("key", null));
        // Building FilterActivity from that same intent checks that the chosen place arrives as
        // the map's centre, to within 1e-9 degrees.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, next).setup().get();
        MapStatus status = ((MapView) filter.findViewById(R.id.bmapView_filter)).getMap().getMapStatus();
        assertEquals(39.906230, status.target.latitude, 1e-9);
        assertEquals(116.401120, status.target.longitude, 1e-9);
    }

    /** SearchFilter: blank passes, blocked words refuse as substrings, Latin ones in any case. */
    @Test
    public void searchFilterRules() {
        // canSearch allows null and blank text, so the screen's refusal of blank input in the test
        // above does not come from this filter.
        assertTrue(SearchFilter.canSearch(null));
        assertTrue(SearchFilter.canSearch("  "));
        assertTrue(SearchFilter.canSearch("星巴克 咖啡"));
        // Blocked words match as substrings of longer text, and Latin letters match in any case.
        assertFalse(SearchFilter.canSearch("锦江之星"));
        assertFalse(SearchFilter.canSearch("洗浴中心"));
        assertFalse(SearchFilter.canSearch("Spa馆"));
        assertFalse(SearchFilter.canSearch("望京b区"));
    }

    /** Place picker (SearchBaiDu_QueryDetailsNew): a tapped row returns "selected_address" to the caller. */
    @Test
    public void placePickerReturnsTheSelectedAddress() {
        // The picker lists rows even before anything is typed.
        SearchBaiDu_QueryDetailsNew picker = Robolectric.buildActivity(SearchBaiDu_QueryDetailsNew.class).setup().get();
        List<String> shown = rows(picker);
        assertTrue(shown.contains("全聚德烤鸭店(前门店)"));
        ((RecyclerView) picker.findViewById(R.id.rvResults)).getChildAt(0).performClick();
        // Tapping a row finishes the picker with RESULT_OK and returns that row's name as
        // "selected_address".
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(shown.get(0), shadowOf(picker).getResultIntent().getStringExtra("selected_address"));
    }

    /** A district suggestion has no point: a tap in the search or the picker tells the user and stays (it crashed). */
    @Test
    public void suggestionWithoutPointIsNotTaken() {
        SearchBaiDu search = Robolectric.buildActivity(SearchBaiDu.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("朝阳区");
        assertEquals(List.of("朝阳区"), rows(search));
        ((RecyclerView) search.findViewById(R.id.rvResults)).getChildAt(0).performClick();
        // A row without a point starts no activity and shows the toast instead.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("请选择具体地点", ShadowToast.getTextOfLatestToast());

        SearchBaiDu_QueryDetailsNew picker = Robolectric.buildActivity(SearchBaiDu_QueryDetailsNew.class).setup().get();
        ((EditText) picker.findViewById(R.id.etSearch)).setText("朝阳区");
        assertEquals(List.of("朝阳区"), rows(picker));
        ((RecyclerView) picker.findViewById(R.id.rvResults)).getChildAt(0).performClick();
        // In the picker, the same tap leaves the activity open.
        assertFalse(picker.isFinishing());
    }

    /** HttpUtils.doGetFormUrlEncoded asks the given address with the given parameters (it asked a fixed place). */
    @Test
    public void formGetUsesItsUrlAndParameters() throws Exception {
        AppServer server = Support.startServer();
        try {
            // The base URL plus a path is the address, and the query string is passed as the
            // second argument.
            String body = HttpUtils.doGetFormUrlEncoded(HttpUtil_Common.getBaseUrl() + "/userAddress/findNearUser",
                    "centerLng=" + Support.LNG + "&centerLat=" + Support.LAT + "&radiusMeters=5000");
            // The response body is the failure message, so a bad answer shows up in the report.
            assertTrue(body, new JSONObject(body).getJSONArray("data").length() > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * commit writes synchronously, so the value is stored before the activity built next reads it.
     */
    private static void saveProject(String name) {
        Support.app().getSharedPreferences("MyAppPrefsproject", Context.MODE_PRIVATE).edit()
                .putString("selectName", name).commit();
    }

    /** Lets the debounced search answer and the list lay out, then reads the rows' names. */
    private static List<String> rows(Activity activity) {
        // 600 ms of main-Looper time lets the debounced search run and its results reach the
        // adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = activity.findViewById(R.id.rvResults);
        // RecyclerView attaches rows only during layout, so the list is measured and laid out at
        // 1080 by 4000 pixels. Rows that do not fit in that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
