/*
 * Tests the security centre's navigation, the certification form's rules, and how WebViewActivity
 * handles the liveness page. Before each test a fresh AppServer is started, the base URL is
 * pointed at it, and camera permission is granted; the server is stopped afterwards. The main path
 * chains activities: it takes each started Intent from the shadow and builds the next activity
 * from it. The liveness callback is obtained by fetching the page without following redirects and
 * handing the Location header to the WebViewClient. Helpers fill the form and build minimal
 * WebResourceRequest and PermissionRequest objects; the latter record whether a request was
 * granted or denied.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.embranchment.EmergencycontactEmbranchment;
import com.dalvivo.user.networkweb.JsBridge;
import com.dalvivo.user.networkweb.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The security centre, real-name certification and the liveness page. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Used as the valid ID number throughout, and also searched for in the logs to show it is
     * never written there.
     */
    private static final String ID = "11010519491231002X";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        shadowOf(Support.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** SecurityCenter -> certification form -> liveness request -> WebViewActivity reads the callback. */
    @Test
    public void certificationGoesThroughLivenessPage() throws Exception {
        Support.login();
        SecurityCenter center = Robolectric.buildActivity(SecurityCenter.class).setup().get();
        // The started intent is passed on to buildActivity, so whatever extras the centre set
        // reach CertificationActivity.
        center.findViewById(R.id.shimingrenzhengseruritycenter).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());

        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, next).setup().get();
        fill(cert, "张三", ID, true);
        cert.findViewById(R.id.btn_next1).performClick();
        // This toast is shown as soon as the button is clicked, before the server answers.
        assertEquals("提交成功，正在核验...", ShadowToast.getTextOfLatestToast());
        Intent[] web = new Intent[1];
        // A one-element array lets the lambda hand back the intent it found while waiting.
        Support.waitFor(() -> (web[0] = shadowOf(cert).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), web[0].getComponent().getClassName());
        assertFalse("the ID number is not logged", ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(ID)));
        // The "data" extra carries the liveness page address that WebViewActivity must load.
        String page = web[0].getStringExtra("data");

        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, web[0]).setup().get();
        WebView view = screen.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // The callback address comes from the page's 302 Location header; the client takes it over
        // (true), shows a success toast, and finishes with RESULT_OK.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(redirectOf(page))));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Certification rules: the button's enabling, the verified user's notice, a liveness request the server refuses. */
    @Test
    public void certificationFormAndRefusals() throws Exception {
        // Logs in with the second account, for which the server answers that the user is already
        // certified; the screen then shows a toast and starts nothing.
        Support.login("13800000002", "654321");
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        Button next = cert.findViewById(R.id.btn_next1);
        assertFalse(next.isEnabled());
        // Three rows, each failing one rule: a name of only spaces, an ID number one character
        // short, or an unchecked agreement. The button must stay disabled for each.
        Object[][] invalid = {{"  ", ID, true}, {"张三", ID.substring(1), true}, {"张三", ID, false}};
        for (Object[] c : invalid) {
            fill(cert, (String) c[0], (String) c[1], (Boolean) c[2]);
            assertFalse(c[0] + "/" + c[1] + "/" + c[2], next.isEnabled());
        }
        fill(cert, "张三", ID, true);
        assertTrue(next.isEnabled());
        next.performClick();
        Support.waitFor(() -> "用户已认证".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cert).getNextStartedActivity());
    }

    /** Certification failures are told: an ID number the server refuses, an answer that is not JSON, no network. */
    @Test
    public void certificationTellsFailures() throws Exception {
        Support.login();
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        // The last character is A where the valid number has X; the server refuses it and its
        // message is shown as a toast.
        fill(cert, "张三", "11010519491231002A", true);
        cert.findViewById(R.id.btn_next1).performClick();
        Support.waitFor(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        fill(cert, "张三", ID, true);
        // Pointing the base URL at /img makes the answer something other than JSON, which brings
        // the parse-failure toast.
        HttpUtil_Common.setBaseUrl(server.baseUrl() + "/img");
        cert.findViewById(R.id.btn_next1).performClick();
        Support.waitFor(() -> "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing listens on loopback port 1, so the request fails and the network-failure toast
        // follows; no activity is started in any of the three cases.
        HttpUtil_Common.setBaseUrl("http://127.0.0.1:1/player");
        cert.findViewById(R.id.btn_next1).performClick();
        Support.waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cert).getNextStartedActivity());
    }

    /** Rules of WebViewActivity: other pages load on, a failed check, no address, camera only, the bridge. */
    @Test
    public void webViewBranches() {
        Intent intent = new Intent(Support.app(), WebViewActivity.class).putExtra("data", server.baseUrl() + "/ks/face/h5/page?verifyId=1");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = screen.findViewById(R.id.web_view);
        // The bridge must be registered under the name "JsBridge".
        assertTrue(shadowOf(view).getJavascriptInterface("JsBridge") instanceof JsBridge);
        List<String> answers = new ArrayList<>();
        // An audio-plus-video request is granted video only, and a MIDI request is denied; answers
        // records them in call order.
        shadowOf(view).getWebChromeClient().onPermissionRequest(permission(answers,
                PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        shadowOf(view).getWebChromeClient().onPermissionRequest(permission(answers, PermissionRequest.RESOURCE_MIDI_SYSEX));
        assertEquals(List.of("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"), answers);

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A non-callback address under /ks/face/h5 is left to the WebView (false), and the screen
        // stays open.
        assertFalse(client.shouldOverrideUrlLoading(view, request(server.baseUrl() + "/ks/face/h5/step?x=1")));
        assertFalse(screen.isFinishing());
        // A callback with faceStatus=FAIL is taken over: the screen shows a failure toast and
        // finishes with RESULT_CANCELED.
        assertTrue(client.shouldOverrideUrlLoading(view, request(server.baseUrl() + "/ks/face/h5/callback?faceStatus=FAIL")));
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Without a "data" extra, the screen shows a toast and finishes as soon as it is set up.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("认证地址为空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** The emergency-contact row opens EmergencycontactEmbranchment. */
    @Test
    public void emergencyContactRowOpensForm() {
        // No login is needed; the row click only has to start the contact form.
        SecurityCenter center = Robolectric.buildActivity(SecurityCenter.class).setup().get();
        center.findViewById(R.id.tv_contact_status).performClick();
        assertEquals(EmergencycontactEmbranchment.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * All three fields are set on every call, so a row's values never carry over to the next.
     */
    private static void fill(Activity a, String name, String id, boolean agree) {
        ((EditText) a.findViewById(R.id.et_name1)).setText(name);
        ((EditText) a.findViewById(R.id.et_id_card1)).setText(id);
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(agree);
    }

    /**
     * A separate client with followRedirects off, so the 302 and its Location header are visible;
     * try-with-resources closes the response.
     */
    private static String redirectOf(String page) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = client.newCall(new Request.Builder().url(page).build()).execute()) {
            assertEquals(302, response.code());
            return response.header("Location");
        }
    }

    /**
     * Only the URL varies; the other properties are fixed, describing a main-frame GET redirect
     * made without a gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * grant records the granted resources joined by commas, so "grant " plus the video resource
     * means exactly that one resource was granted.
     */
    private static PermissionRequest permission(List<String> answers, String... resources) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://127.0.0.1/"); }
            public String[] getResources() { return resources; }
            public void grant(String[] granted) { answers.add("grant " + String.join(",", granted)); }
            public void deny() { answers.add("deny"); }
        };
    }
}
