/*
 * Checks four app helpers one at a time, with no server running. The helpers are JsonParser on
 * login answers, AuthResultParser on face-check callback URLs, DeviceIdGenerator's caching and its
 * dependence on ANDROID_ID, and JsBridge's JavaScript-facing methods. Robolectric supplies the
 * Settings provider, the main Looper and the Toast record that these tests read.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.dalvivo.user.adapter.DeviceIdGenerator;
import com.dalvivo.user.comm.AuthResultParser;
import com.dalvivo.user.comm.BaseResponse;
import com.dalvivo.user.comm.JsonParser;
import com.dalvivo.user.comm.UserDetail;
import com.dalvivo.user.networkweb.JsBridge;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Calls for other code: JsonParser, AuthResultParser, DeviceIdGenerator, JsBridge. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** parseUserDetail on login answers (string/number code, refusal, not JSON); toJson keeps nulls. */
    @Test
    public void jsonParserReadsLoginAnswers() {
        // Here code and id are JSON strings; in the next answer they are numbers, and code must
        // still come back as the String 200.
        BaseResponse<UserDetail> ok = JsonParser.parseUserDetail(
                "{\"code\":\"200\",\"msg\":\"登录成功\",\"data\":{\"id\":\"1001\",\"token\":\"abc\",\"nickname\":\"小陈\"}}");
        assertEquals("200", ok.code);
        assertEquals("1001", ok.data.id);
        assertEquals("abc", ok.data.token);
        BaseResponse<UserDetail> numeric = JsonParser.parseUserDetail("{\"code\":200,\"data\":{\"id\":1001,\"token\":\"t\"}}");
        assertEquals("200", numeric.code);
        BaseResponse<UserDetail> refused = JsonParser.parseUserDetail("{\"code\":\"400\",\"msg\":\"手机号或密码错误\",\"data\":null}");
        assertEquals("400", refused.code);
        assertEquals("手机号或密码错误", refused.msg);
        assertNull(refused.data);
        // An empty body gives null, while an HTML error page throws Gson's JsonSyntaxException, so
        // a caller needs both a null check and a catch.
        assertNull(JsonParser.parseUserDetail(""));
        assertThrows(JsonSyntaxException.class, () -> JsonParser.parseUserDetail("<html>502 Bad Gateway</html>"));

        // data is written as an explicit null and not dropped; the space after the colon is the
        // spacing Gson uses when pretty printing.
        String json = JsonParser.toJson(refused);
        assertTrue(json, json.contains("\"data\": null"));
    }

    /** The callback address's fields, success only for faceStatus=SUCCESS, no throw on odd addresses. */
    @Test
    public void authResultParserReadsCallback() {
        // Parameters are read by name from the query, whatever their order.
        AuthResultParser.AuthResult r = AuthResultParser.parseAuthUrl(
                "http://127.0.0.1:1/player/ks/face/h5/callback?faceStatus=SUCCESS&comparisonType=1&orderId=7&userId=1001&timestamp=123");
        assertTrue(r.isSuccess());
        assertEquals("1", r.comparisonType);
        assertEquals("7", r.orderId);
        assertEquals("1001", r.userId);
        // Only SUCCESS counts: FAIL here and a missing faceStatus below both give false.
        assertFalse(AuthResultParser.parseAuthUrl("http://h/cb?faceStatus=FAIL&userId=1001").isSuccess());
        // %20 is decoded, so userId reads 10 01, and an absent faceStatus comes back as null, not
        // as an empty string.
        AuthResultParser.AuthResult missing = AuthResultParser.parseAuthUrl("http://h/cb?userId=10%2001");
        assertNull(missing.faceStatus);
        assertFalse(missing.isSuccess());
        assertEquals("10 01", missing.userId);
        // An opaque URI with no query still yields a result object, just not a successful one.
        AuthResultParser.AuthResult opaque = AuthResultParser.parseAuthUrl("mailto:someone@example.com");
        assertFalse(opaque.isSuccess());
    }

    /** DeviceIdGenerator: UUID-shaped, cached until reset, the same for the same device, another for another. */
    @Test
    public void deviceIdIsStableAndFollowsTheDevice() {
        Context c = Support.app();
        // ANDROID_ID is set before the first call because the id is derived from it.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String id = DeviceIdGenerator.getDeviceId(c);
        // The id has the lowercase 8-4-4-4-12 UUID shape.
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A new ANDROID_ID alone doesn't change the answer, because the first id stays cached
        // until resetDeviceId.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "ffffffffffffffff");
        assertEquals(id, DeviceIdGenerator.getDeviceId(c));
        DeviceIdGenerator.resetDeviceId(c);
        String other = DeviceIdGenerator.getDeviceId(c);
        assertNotEquals(id, other);
        // Going back to the first ANDROID_ID and resetting gives the first id again, so the id
        // depends on ANDROID_ID and is not random.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DeviceIdGenerator.resetDeviceId(c);
        assertEquals(id, DeviceIdGenerator.getDeviceId(c));
    }

    /** JsBridge: its methods are exposed; showToast from the page's thread shows in an Activity only. */
    @Test
    public void jsBridgeMethods() throws Exception {
        // getMethods lists public methods only, so a name counts only if it is public and carries
        // @JavascriptInterface.
        for (String name : new String[]{"showToast", "receiveData", "getAppVersion"}) {
            boolean exposed = false;
            for (java.lang.reflect.Method m : JsBridge.class.getMethods()) {
                exposed |= m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class);
            }
            assertTrue(name, exposed);
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The calls run on a plain thread, as a WebView calls a bridge off the main thread; idle()
        // then runs whatever they posted to the main Looper.
        Thread bridgeThread = new Thread(() -> {
            new JsBridge(page).showToast("来自页面");
            new JsBridge(page).receiveData("{\"a\":1}");
            new JsBridge(Support.app()).showToast("不显示");
        });
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one Toast: the bridge on the application context shows nothing, and receiveData
        // shows no Toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0.0", new JsBridge(page).getAppVersion());
    }
}
