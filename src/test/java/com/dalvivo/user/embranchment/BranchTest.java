/*
 * Walks BranchJ's home screen with its project list and H5 WebView, MyInformation's rows, the
 * security centre's emergency contact form and Complaint. next and nextClass read the next intent
 * an activity started. getNextStartedActivity removes the intent it returns, so each check sees
 * only intents started after the last read. request builds a minimal WebResourceRequest, which
 * lets the test call the WebView's client directly.
 */
package com.dalvivo.user.embranchment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

/** BranchJ, MyInformation, MySecurityCenter -> EmergencycontactEmbranchment, Complaint. */
@RunWith(RobolectricTestRunner.class)
public class BranchTest {

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextClass(Activity a) {
        Intent i = next(a);
        // Returns null when no activity was started, so a missing start fails the assertion on the
        // class name.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The project list, a row opens ProjectDetails with its extras, the H5 page loads, tab_mine opens MyInformation. */
    @Test
    public void projectListOpensProjectDetailsAndMine() {
        BranchJ home = Robolectric.buildActivity(BranchJ.class).setup().get();
        ListView list = home.findViewById(R.id.home_list);
        // The list has 4 rows, and row 1, the second, is the one opened.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("云端饭局", ((TextView) row.findViewById(R.id.userName)).getText().toString());

        // The row's extras travel in a Bundle under "Message".
        list.performItemClick(row, 1, 1);
        Intent open = next(home);
        assertEquals(ProjectDetails.class.getName(), open.getComponent().getClassName());
        Bundle bd = open.getBundleExtra("Message");
        assertEquals("1", bd.getString("SelectId"));
        assertEquals("云端饭局", bd.getString("UserName"));
        assertEquals("https://xcx-img.bj.bcebos.com/dev-new-04.png", bd.getString("Images"));

        // The page loads when the activity is created, with JavaScript on.
        WebView web = home.findViewById(R.id.webview_branch);
        assertEquals("https://www.companion-app.example/im/app-html/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        home.findViewById(R.id.tab_mine).performClick();
        assertEquals(MyInformation.class.getName(), nextClass(home));

        // Built with a callback, the adapter reports a tapped row's place.
        InstallationListHuNan place = new InstallationListHuNan();
        place.setInstallLong("112.9388");
        place.setInstallLat("28.2282");
        place.setInstallOphen("长沙市岳麓区橘子洲头");
        String[] got = new String[3];
        // The callback receives longitude, latitude and address in that order, and Arrays.toString
        // checks all three at once.
        new Installationlist_Adapter(new LinkedList<>(Collections.singletonList(place)), home, (lng, lat, address) -> {
            got[0] = lng;
            got[1] = lat;
            got[2] = address;
        }).getView(0, null, list).performClick();
        assertEquals("[112.9388, 28.2282, 长沙市岳麓区橘子洲头]", Arrays.toString(got));
    }

    private static WebResourceRequest request(String url) {
        // The request is a main-frame GET with a user gesture, no redirect and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** H5 rules: links stay in the page, tel/unknown schemes go out or are refused; only the page's origin gets the camera. */
    @Test
    public void h5PageLinksAndPermissions() {
        BranchJ home = Robolectric.buildActivity(BranchJ.class).setup().get();
        WebView web = home.findViewById(R.id.webview_branch);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link on the page's own site is loaded in the WebView, the call returns true and no
        // activity starts.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.companion-app.example/im/a.html")));
        assertEquals("https://www.companion-app.example/im/a.html", shadowOf(web).getLastLoadedUrl());
        assertNull(next(home));

        // A tel: link is handed out as an ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:10086")));
        Intent tel = next(home);
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());

        // A scheme that no app handles is still consumed and returns true, and a toast reports it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("nosuchapp://open")));
        assertEquals("无法打开该链接，未找到对应的应用", ShadowToast.getTextOfLatestToast());

        boolean[] granted = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // k copies the loop index because the anonymous request can only capture an
            // effectively final variable. granted records each request's outcome: index 0 for the
            // page's origin and index 1 for another origin.
            int k = i;
            Uri origin = Uri.parse(i == 0 ? "https://www.companion-app.example/" : "https://other.example/");
            shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return origin; }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { granted[k] = true; }
                public void deny() { granted[k] = false; }
            });
        }
        assertTrue(granted[0]);
        assertFalse(granted[1]);
    }

    /** MyInformation's rows open their screens and the way back returns to BranchJ. */
    @Test
    public void myInformationRowsOpenTheirScreens() {
        MyInformation mine = Robolectric.buildActivity(MyInformation.class).setup().get();
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i].
        int[] rows = {R.id.tv_info_appointment, R.id.tv_info_security, R.id.tv_info_complaint, R.id.tv_info_setting};
        Class<?>[] screens = {MakeAnAppointment.class, MySecurityCenter.class, Complaint.class, SettingUpEmbranchment.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextClass(mine));
        }
        mine.findViewById(R.id.tv_info_back).performClick();
        Intent back = next(mine);
        assertEquals(BranchJ.class.getName(), back.getComponent().getClassName());
        // The way back reuses BranchJ through FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Security centre -> emergency contact; confirm enabled only for an 11-digit phone and a name; confirm goes back. */
    @Test
    public void emergencyContactFormEnablesConfirmOnlyWhenValid() {
        MySecurityCenter centre = Robolectric.buildActivity(MySecurityCenter.class).setup().get();
        centre.findViewById(R.id.jinjilianxiren).performClick();
        Intent open = next(centre);
        assertEquals(EmergencycontactEmbranchment.class.getName(), open.getComponent().getClassName());

        EmergencycontactEmbranchment form = Robolectric.buildActivity(EmergencycontactEmbranchment.class, open).setup().get();
        EditText phone = form.findViewById(R.id.etPhone), name = form.findViewById(R.id.etName);
        Button confirm = form.findViewById(R.id.btnConfirm);
        assertFalse(confirm.isEnabled());
        // Ten digits fail, and ten digits with a trailing space fail too, so the phone is not
        // padded or trimmed into 11. A blank name fails, while a name with surrounding spaces
        // passes. Empty fields fail.
        String[][] cases = {{"13800000001", "张三", "true"}, {"1380000000", "张三", "false"}, {"1380000000 ", "张三", "false"},
                {"13800000001", "  ", "false"}, {"13800000001", " 李四 ", "true"}, {"", "", "false"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            name.setText(c[1]);
            assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), confirm.isEnabled());
        }
        // A valid pair is set before confirm, which shows the toast and goes back to
        // MySecurityCenter.
        phone.setText("13800000001");
        name.setText("张三");
        confirm.performClick();
        assertEquals("填加成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(MySecurityCenter.class.getName(), nextClass(form));
    }

    /** Complaint refuses empty content and accepts real content. */
    @Test
    public void complaintChecksContentLocally() {
        Complaint complaint = Robolectric.buildActivity(Complaint.class).setup().get();
        EditText content = complaint.findViewById(R.id.xianshineirong);
        // Each case pairs the content with the toast it should produce. The brackets in the
        // failure message keep the empty case readable.
        String[][] cases = {{"", "请填写投诉与建议的内容"}, {"陪玩迟到了半小时", "提交成功"}};
        for (String[] c : cases) {
            content.setText(c[0]);
            complaint.findViewById(R.id.btn_confirm).performClick();
            assertEquals("[" + c[0] + "]", c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
