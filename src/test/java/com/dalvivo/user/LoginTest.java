/*
 * Drives the Login activity under Robolectric against an AppServer that setUp starts before each
 * test and tearDown stops after it. privacyConsent takes the PrivacyDialog through three launches,
 * and depends on an agree choice lasting from one activity instance to the next. The login tests
 * first clear that dialog through startAgreed, then type into the form with fill and check the
 * mltest preferences, the Toasts and the next started activity. pageListCode tests a stored token
 * by sending it to the server's order list over a separate OkHttp client.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvivo.user.baiduapi.PrivacyDialog;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.embranchment.LoginPDF;
import com.dalvivo.user.networkweb.WebViewActivityLogin;
import com.dalvivo.user.networkweb.WebViewActivityQQ;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Privacy consent, the agreement link, logging in at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A first start shows the modal privacy dialog; disagree closes, agree is remembered. */
    @Test
    public void privacyConsent() {
        // setup() runs create, start and resume, so on a first start the dialog is already up and
        // getLatestDialog returns it without any wait.
        Login first = Robolectric.buildActivity(Login.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // Back is pressed on the dialog itself, and the dialog must stay up, so the choice can't
        // be skipped.
        dialog.onBackPressed();
        assertTrue("back does not dismiss it", dialog.isShowing());
        // Each link starts an activity while the dialog stays open; getNextStartedActivity
        // consumes the intent, so each assertion sees only the click just before it.
        dialog.findViewById(R.id.tv_privacy_link).performClick();
        assertEquals(WebViewActivityQQ.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.tv_user_agreement_link).performClick();
        assertEquals(WebViewActivityLogin.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Disagreeing both dismisses the dialog and finishes the Login activity.
        dialog.findViewById(R.id.btn_disagree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());

        // Disagree stored no consent, so a second launch must ask again; assertNotSame checks that
        // a new dialog was shown and not that the old one is still the latest.
        Robolectric.buildActivity(Login.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame("not agreed yet: asked again", dialog, again);
        again.findViewById(R.id.btn_agree).performClick();
        assertFalse(again.isShowing());

        // After agreeing, a third launch shows no dialog, so the latest dialog is still the agreed
        // one and the activity keeps running.
        Login third = Robolectric.buildActivity(Login.class).setup().get();
        assertSame("agreed: no dialog any more", again, ShadowDialog.getLatestDialog());
        assertFalse(third.isFinishing());
    }

    /** The agreement link opens LoginPDF; a good login stores id and token, opens HomeActivity, finishes. */
    @Test
    public void loginStoresCredentialsAndOpensHome() throws Exception {
        Login login = startAgreed();
        // The agreement text under the form opens LoginPDF, while the dialog's agreement link
        // opens WebViewActivityLogin.
        login.findViewById(R.id.tv_agreement).performClick();
        assertEquals(LoginPDF.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        fill(login, "13800000001", "123456", true);
        // The login answer arrives asynchronously, so the test polls until the activity finishes
        // and does not assert right after the click.
        Support.waitFor(login::isFinishing);

        SharedPreferences mltest = prefs();
        assertEquals("1001", mltest.getString("id", null));
        // The token is checked by using it: a code of 200 from the order list with this token
        // shows the server accepted it.
        assertEquals("the stored token is accepted", "200", pageListCode(mltest.getString("token", "")));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Unticked agreement and a wrong password are refused with a Toast and store nothing; a login from another screen only finishes. */
    @Test
    public void loginRefusalsAndReturnToCaller() throws Exception {
        Login login = startAgreed();
        // The Toast is read right after the click with no wait, so the unticked refusal happens
        // synchronously.
        fill(login, "13800000001", "123456", false);
        assertEquals("请先阅读并同意隐私协议", ShadowToast.getTextOfLatestToast());

        fill(login, "13800000001", "000000", true);
        // A wrong password is refused only once the server answers. The empty mltest file
        // afterwards also shows that neither this refusal nor the unticked one stored anything.
        Support.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(prefs().getAll().isEmpty());

        // setIsTaskRoot(false) makes Login look as if another screen launched it; a good login
        // then only finishes and starts no HomeActivity.
        shadowOf(login).setIsTaskRoot(false);
        fill(login, "13800000002", "654321", true);
        Support.waitFor(login::isFinishing);
        assertEquals("1002", prefs().getString("id", null));
        assertNull("back to the caller, no new HomeActivity", shadowOf(login).getNextStartedActivity());
    }

    /**
     * Each test starts with no stored consent, so the dialog shown by this first launch is the one
     * agreed to here.
     */
    private static Login startAgreed() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        return login;
    }

    /**
     * Sets the phone, password and agreement box, then presses login; callers wait for any result
     * themselves.
     */
    private static void fill(Login login, String phone, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(agreed);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static SharedPreferences prefs() {
        return Support.app().getSharedPreferences("mltest", Context.MODE_PRIVATE);
    }

    /**
     * Posts an order list query for user 1001 with the token as Authorization header and returns
     * the answer's code field; the body names user 1001, so this fits the first account only.
     * try-with-resources closes the response.
     */
    private static String pageListCode(String token) throws Exception {
        Request request = new Request.Builder().url(HttpUtil_Common.getBaseUrl() + "/order/pageList")
                .header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"userId\":\"1001\",\"size\":10}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("code");
        }
    }
}
