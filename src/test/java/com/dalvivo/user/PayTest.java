/*
 * Covers both ends of a WeChat mini-program payment: PayActivity's button, which sends a launch
 * request through the WeChat SDK, and WXEntryActivity.onResp, which handles the answer. WeChat is
 * absent, so the request is detected through the SDK's sendReq failed log lines. Answers come from
 * answer() with only extMsg set. Their effects are read from started intents, broadcasts, the
 * mlorderdetails preferences and whether the activity finishes.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.dalvivo.user.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** PayActivity's pay button and WXEntryActivity, WeChat's answer to the mini-program launch. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The tag the WeChat SDK's API class logs under; sendFailures counts its sendReq failed lines.
     */
    private static final String SDK_TAG = "MicroMsg.SDK.WXApiImplV10";

    /** The pay button asks WeChat to launch the payment mini program; WeChat is absent, so nothing is sent. */
    @Test
    public void payButtonTriesWeChat() {
        // Before the activity starts, the app's package info is given one signature, so code that
        // reads the package's signatures finds one and not none.
        shadowOf(Support.app().getPackageManager()).getInternalMutablePackageInfo(Support.app().getPackageName())
                .signatures = new Signature[]{new Signature("0102")};
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        // Start-up alone logs no failure; only the click yields exactly one, and no activity is
        // started.
        assertEquals(0, sendFailures());
        a.findViewById(R.id.pay_button).performClick();
        assertEquals(1, sendFailures());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** WXEntryActivity: a paid answer stores the order id and opens the order screen. */
    @Test
    public void paidAnswerOpensOrder() {
        WXEntryActivity w = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A success answer for 3001 stores the id, starts QueryDetails with
        // FLAG_ACTIVITY_CLEAR_TOP, finishes the activity and sends no broadcast.
        w.onResp(answer("{\"status\":\"success\",\"orderId\":\"3001\"}"));
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(QueryDetails.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("3001", Support.app().getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE).getString("orderId", null));
        assertTrue(w.isFinishing());
        assertTrue(shadowOf(Support.app()).getBroadcastIntents().isEmpty());
    }

    /** WXEntryActivity: an unpaid answer is broadcast and reaches the open FilterActivity; an empty answer does nothing. */
    @Test
    public void unpaidAnswerReachesFilterScreen() {
        // FilterActivity is opened first so that it is already listening when the broadcast goes
        // out; its log line proves the payload arrived.
        Robolectric.buildActivity(FilterActivity.class).setup();
        String fail = "{\"status\":\"fail\",\"orderId\":\"3010\"}";
        WXEntryActivity w = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        w.onResp(answer(fail));
        // Idling the main Looper delivers the broadcast to FilterActivity before its log is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(Support.app()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("ACTION_PAY_RESULT", sent.get(0).getAction());
        assertEquals(fail, sent.get(0).getStringExtra("pay_result"));
        assertTrue(ShadowLog.getLogsForTag("FilterActivity").stream().anyMatch(l -> l.msg.equals("支付结果: " + fail)));
        // A fail answer shows no Toast, starts nothing and stores no order id; it is only passed
        // on unchanged as pay_result, and the activity still finishes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).getNextStartedActivity());
        assertNull(Support.app().getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE).getString("orderId", null));
        assertTrue(w.isFinishing());

        WXEntryActivity empty = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // An empty extMsg sends no broadcast, so the count stays at the one sent above.
        empty.onResp(answer(""));
        assertEquals(1, shadowOf(Support.app()).getBroadcastIntents().size());
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }

    /**
     * Only extMsg is set, carrying the JSON text the mini program returns; every other field keeps
     * its default.
     */
    private static WXLaunchMiniProgram.Resp answer(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return resp;
    }

    private static long sendFailures() {
        return ShadowLog.getLogsForTag(SDK_TAG).stream().filter(l -> l.msg.startsWith("sendReq failed")).count();
    }
}
