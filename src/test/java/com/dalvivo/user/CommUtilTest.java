/*
 * Calls four helpers directly under Robolectric and inspects their results. The appointment dialog
 * is shown on a real OrderPayActivity and its RecyclerView rows are tapped. DateTimeCheckUtil is
 * checked in a time zone built so the clock reads 10:00. The price span, the wheel runnable and
 * the wheel adapter are called and their output read. Dialog tests idle the main looper after
 * show, because the row helpers at the end need laid-out view holders.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvivo.user.comm.AppointmentTimeDialog;
import com.dalvivo.user.comm.DateTimeCheckUtil;
import com.dalvivo.user.comm.PriceSpanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Calls for other code: AppointmentTimeDialog, DateTimeCheckUtil, PriceSpanUtil, QueryDetailsNewWheelRunnable. */
@RunWith(RobolectricTestRunner.class)
public class CommUtilTest {

    /** AppointmentTimeDialog: the rows tapped are what confirm hands the listener. */
    @Test
    public void appointmentDialogHandsPickedTime() {
        Activity host = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        Object[] got = new Object[4];
        new AppointmentTimeDialog(host).setDefaultDuration(3).setDefaultHour(20).setDefaultMinute(30).setDefaultDateIndex(2)
                .setOnTimeSelectedListener((date, hour, minute, duration) -> {
                    got[0] = date; got[1] = hour; got[2] = minute; got[3] = duration;
                }).show();
        Dialog d = ShadowDialog.getLatestDialog();
        // Lets the RecyclerViews lay out; before that findViewHolderForAdapterPosition finds no
        // holder, and row or tapRow would fail.
        shadowOf(Looper.getMainLooper()).idle();
        String tomorrow = row(d, R.id.rv_date, 1);
        tapRow(d, R.id.rv_date, 1);
        tapRow(d, R.id.rv_hour, 1);
        tapRow(d, R.id.rv_minute, 1);
        tapRow(d, R.id.rv_duration, 4);
        d.findViewById(R.id.btn_confirm).performClick();
        // Row 1 of the hour list yields 9, row 1 of minutes yields 10 and row 4 of durations
        // yields 6, so the taps replace the defaults set above (20, 30, 3, index 2).
        assertArrayEquals(new Object[]{tomorrow, 9, 10, 6}, got);
        assertFalse(d.isShowing());
    }

    /** AppointmentTimeDialog: defaults outside the offered rows are ignored; cancel hands nothing. */
    @Test
    public void appointmentDialogKeepsOfferedValues() {
        Activity host = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        Object[] got = new Object[4];
        AppointmentTimeDialog dialog = new AppointmentTimeDialog(host).setDefaultDuration(9).setDefaultHour(23)
                .setDefaultMinute(15).setDefaultDateIndex(7)
                .setOnTimeSelectedListener((date, hour, minute, duration) -> {
                    got[0] = date; got[1] = hour; got[2] = minute; got[3] = duration;
                });
        dialog.show();
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without calling the listener, so got stays empty.
        d.findViewById(R.id.btn_cancel).performClick();
        assertNull(got[0]);
        assertFalse(d.isShowing());
        dialog.show();
        d = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        String today = row(d, R.id.rv_date, 0);
        d.findViewById(R.id.btn_confirm).performClick();
        // With no taps and every default out of range (index 7, 23:15, 9 hours), confirm falls
        // back to date row 0, 17, 50 and 4.
        assertArrayEquals(new Object[]{today, 17, 50, 4}, got);
        assertTrue(today.startsWith(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new java.util.Date())));
    }

    /** DateTimeCheckUtil: only today, at least 3 hours ahead, no later than 22:30; malformed text refused. */
    @Test
    public void dateTimeCheckRules() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // sdf is reached by reflection because a SimpleDateFormat keeps the zone it was built
        // with; changing only the default zone would not move its parsing.
        Field f = DateTimeCheckUtil.class.getDeclaredField("sdf");
        f.setAccessible(true);
        SimpleDateFormat sdf = (SimpleDateFormat) f.get(null);
        TimeZone sdfZone = sdf.getTimeZone();
        try {
            // A zone in which it is now 10:00, so the rules do not depend on when the test runs.
            long now = System.currentTimeMillis();
            // The offset is 10 hours minus the time already gone today in UTC. At 03:25 UTC that
            // is 36,000,000 − 12,300,000 = 23,700,000 ms, or +6:35, so local time reads 10:00. The
            // offset ranges from −14 to +10 hours, well inside int.
            TimeZone at10 = new SimpleTimeZone((int) (10 * 3600_000L - now % 86_400_000L), "at10");
            TimeZone.setDefault(at10);
            sdf.setTimeZone(at10);
            Calendar c = Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
            String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
            // 13:10 is 3h10m ahead and 22:30 is exactly the latest allowed; 12:50 is only 2h50m
            // ahead, and 22:40 lies past the limit.
            assertTrue(DateTimeCheckUtil.isValidDateTime(today + " 13:10"));
            assertTrue(DateTimeCheckUtil.isValidDateTime(today + " 22:30"));
            assertFalse(DateTimeCheckUtil.isValidDateTime(today + " 12:50"));
            assertFalse(DateTimeCheckUtil.isValidDateTime(today + " 22:40"));
            // Tomorrow fails even at a time that is fine today, and slashes in place of dashes
            // fail parsing.
            assertFalse(DateTimeCheckUtil.isValidDateTime(tomorrow + " 13:10"));
            assertFalse(DateTimeCheckUtil.isValidDateTime(today.replace('-', '/') + " 13:10"));
        } finally {
            // Both zones are restored even on failure, since the default zone and the static sdf
            // outlive this test.
            TimeZone.setDefault(saved);
            sdf.setTimeZone(sdfZone);
        }
    }

    /** PriceSpanUtil: prefix, price, then "原价" and the struck-through original in the original's colour. */
    @Test
    public void priceSpanMarksOriginal() {
        SpannableStringBuilder s = PriceSpanUtil.createPriceWithOriginal("预估:", "945元", "1350元", Color.WHITE, Color.GRAY, 14, 12);
        assertEquals("预估:945元  原价1350元", s.toString());
        StrikethroughSpan[] struck = s.getSpans(0, s.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("1350元", s.subSequence(s.getSpanStart(struck[0]), s.getSpanEnd(struck[0])).toString());
        // Each colour span must cover either exactly the price, coloured WHITE, or some other
        // text, coloured GRAY, so a span reaching into the price fails.
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            String part = s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
            assertEquals(part, part.equals("945元") ? Color.WHITE : Color.GRAY, span.getForegroundColor());
        }
    }

    /** QueryDetailsNewWheelRunnable hands its listener every argument in order; the adapter shows one row per label. */
    @Test
    public void wheelRunnableAndAdapter() {
        Activity host = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        String[] labels = {"今天", "明天"};
        QueryDetailsNewWheelAdapter[] adapters = {new QueryDetailsNewWheelAdapter(host, labels)};
        ListView list = new ListView(host);
        list.setAdapter(adapters[0]);
        // One-element int arrays with distinct contents, and the distinct ints 5 to 7, make any
        // swapped argument show up in the comparison.
        int[] i1 = {1}, i2 = {2}, i3 = {3}, i4 = {4};
        Object[][] got = new Object[1][];
        new QueryDetailsNewWheelRunnable((a, b, c, d, e, f, g, h, i, j, k, l, m) -> got[0] = new Object[]{a, b, c, d, e, f, g, h, i, j, k, l, m},
                i1, 5, 6, 7, i2, labels, adapters, list, i3, null, null, null, i4).run();
        // assertArrayEquals compares nested arrays by content, so the int arrays match element by
        // element; the three nulls show that null arguments are passed on unchanged.
        assertArrayEquals(new Object[]{i1, 5, 6, 7, i2, labels, adapters, list, i3, null, null, null, i4}, got[0]);

        assertEquals(2, adapters[0].getCount());
        View row = adapters[0].getView(1, null, list);
        assertEquals("明天", ((TextView) row).getText().toString());
        // Passing the row back as convertView must return the same view, rebound to the new
        // position's label.
        assertSame(row, adapters[0].getView(0, row, list));
        assertEquals("今天", ((TextView) row).getText().toString());
        // Null labels give an empty adapter instead of a failure.
        assertEquals(0, new QueryDetailsNewWheelAdapter(host, null).getCount());
    }

    /**
     * Null when the position has not been laid out, which is why the dialog tests idle the looper
     * first.
     */
    private static RecyclerView.ViewHolder holder(Dialog d, int list, int pos) {
        return ((RecyclerView) d.findViewById(list)).findViewHolderForAdapterPosition(pos);
    }

    /**
     * Handles both row shapes: a bare TextView, or a group whose first child carries the text.
     */
    private static String row(Dialog d, int list, int pos) {
        View v = holder(d, list, pos).itemView;
        return ((TextView) (v instanceof TextView ? v : ((android.view.ViewGroup) v).getChildAt(0))).getText().toString();
    }

    private static void tapRow(Dialog d, int list, int pos) {
        // performClick returns true only if a click listener ran, so a row without one fails here.
        assertTrue(holder(d, list, pos).itemView.performClick());
    }
}
