/*
 * Runs the complaint screen against a local server that is started and logged into before each
 * test. Categories arrive asynchronously, so open waits for them. Situations appear after a
 * category is chosen, so each choice is followed by idling the main looper. The tests then tap
 * options, type a statement and submit, checking the labels, the counter and the Toast texts the
 * screen shows.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** ComplaintAndAdvice, categories from the server and a complaint submitted. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintAndAdviceTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        Support.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's categories are listed; one with a situation and a statement is submitted and accepted. */
    @Test
    public void submitsComplaint() {
        ComplaintAndAdvice screen = open();
        ViewGroup categories = screen.findViewById(R.id.categoryOptionsContainer);
        assertEquals(List.of("陪玩服务", "订单与支付", "账号与安全", "功能建议"), texts(categories));
        screen.findViewById(R.id.cardCategory).performClick();
        categories.getChildAt(1).performClick();
        assertEquals("订单与支付", text(screen, R.id.tvCategory));
        screen.findViewById(R.id.cardSituation).performClick();
        // Idling the main looper lets the situation options for the chosen category appear before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup situations = screen.findViewById(R.id.situationOptionsContainer);
        assertEquals(List.of("扣款后订单未更新", "退款未到账", "价格有异议"), texts(situations));
        situations.getChildAt(1).performClick();
        assertEquals("退款未到账", text(screen, R.id.tvSituation));
        ((EditText) screen.findViewById(R.id.etDescription)).setText("退款七天未到账");
        // The statement is seven characters long, hence 7 of the 800 allowed.
        assertEquals("7/800", text(screen, R.id.tvCount));

        screen.findViewById(R.id.btnSubmit).performClick();
        // Success shows only through the Toast, which comes after the server answers; the screen
        // then finishes.
        Support.waitFor(() -> "投诉与建议成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    /** Refusals: a lapsed login, nothing chosen, no situation (also after changing category), an empty statement. */
    @Test
    public void refusesIncompleteComplaint() throws Exception {
        // A token the server will not accept makes the category load fail with a Toast; the login
        // afterwards restores a valid token for the rest of the test.
        Support.app().getSharedPreferences("mltest", Context.MODE_PRIVATE).edit().putString("token", "lapsed").commit();
        Robolectric.buildActivity(ComplaintAndAdvice.class).setup();
        Support.waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
        Support.login();

        ComplaintAndAdvice screen = open();
        View submit = screen.findViewById(R.id.btnSubmit);
        submit.performClick();
        assertEquals("请选择问题分类", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.cardSituation).performClick();
        assertEquals("请先选择问题分类", ShadowToast.getTextOfLatestToast());
        // Without a category, the situation options panel stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.cardSituationOptions).getVisibility());

        ViewGroup categories = screen.findViewById(R.id.categoryOptionsContainer);
        categories.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText statement = screen.findViewById(R.id.etDescription);
        statement.setText("迟到一小时");
        // A statement is present, so this refusal is for the absent situation alone.
        submit.performClick();
        assertEquals("请选择问题情况", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) screen.findViewById(R.id.situationOptionsContainer)).getChildAt(1).performClick();
        // Whitespace-only text counts as no statement.
        statement.setText("   ");
        submit.performClick();
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());

        categories.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Changing category resets the chosen situation to the placeholder, so submit is refused
        // again despite a valid statement.
        assertEquals("请选择", text(screen, R.id.tvSituation));
        statement.setText("账号被盗");
        submit.performClick();
        assertEquals("请选择问题情况", ShadowToast.getTextOfLatestToast());
        // None of the refusals closes the screen.
        assertFalse(screen.isFinishing());
    }

    private static ComplaintAndAdvice open() {
        ComplaintAndAdvice screen = Robolectric.buildActivity(ComplaintAndAdvice.class).setup().get();
        ViewGroup categories = screen.findViewById(R.id.categoryOptionsContainer);
        // Categories come from the server after setup returns, so the screen is handed back only
        // once at least one is listed.
        Support.waitFor(() -> categories.getChildCount() > 0);
        return screen;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is taken to be a TextView; any other child type would throw
            // ClassCastException.
            out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }
}
