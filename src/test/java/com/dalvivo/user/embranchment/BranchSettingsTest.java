/*
 * Checks the settings screen: the switch state kept under "switch_status" in "app_config", the
 * account and logout rows against the stored login in "mltest", and the screens that render PDF
 * assets into page images. Each check builds fresh activities and reads shared preferences through
 * prefs. assertPages waits until a PDF screen has set its adapter, then binds the last page to
 * check the row count and the page size.
 */
package com.dalvivo.user.embranchment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivo.user.Login;
import com.dalvivo.user.R;
import com.dalvivo.user.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** SettingUpEmbranchment: the switch kept, account and logout, the PDF screens. */
@RunWith(RobolectricTestRunner.class)
public class BranchSettingsTest {

    private static SharedPreferences prefs(String name) {
        return Support.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The switch's state is stored and shown again on a new start. */
    @Test
    public void switchStateIsKept() {
        // The first round expects an unchecked switch and turns it on, and the second turns it
        // back off. Each round builds a new activity to confirm that the stored value is shown on
        // start.
        for (boolean expected : new boolean[]{true, false}) {
            SettingUpEmbranchment s = Robolectric.buildActivity(SettingUpEmbranchment.class).setup().get();
            SwitchCompat sw = s.findViewById(R.id.switchBtn);
            assertEquals(!expected, sw.isChecked());
            sw.performClick();
            assertEquals(expected, prefs("app_config").getBoolean("switch_status", !expected));
            assertEquals(expected, ((SwitchCompat) Robolectric.buildActivity(SettingUpEmbranchment.class).setup().get()
                    .findViewById(R.id.switchBtn)).isChecked());
        }
    }

    /** Account opens Login; logout drops the stored login, says so and opens Login in place of the stack. */
    @Test
    public void accountAndLogoutOpenLogin() {
        // A stored login exists before start. The account row leaves it in place, while logout
        // removes both id and token.
        prefs("mltest").edit().putString("id", "1001").putString("token", "t").commit();
        SettingUpEmbranchment s = Robolectric.buildActivity(SettingUpEmbranchment.class).setup().get();
        s.findViewById(R.id.ll_account_security).performClick();
        assertEquals(Login.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals("t", prefs("mltest").getString("token", null));

        s.findViewById(R.id.ll_trip_security).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(s).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(prefs("mltest").getString("token", null));
        assertNull(prefs("mltest").getString("id", null));
    }

    private static void assertPages(Class<? extends Activity> screen, int pages) {
        RecyclerView rv = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recyclerView);
        // The adapter is set after the activity starts, so the check waits until it exists.
        Support.waitFor(() -> rv.getAdapter() != null);
        RecyclerView.Adapter adapter = rv.getAdapter();
        assertEquals(screen.getSimpleName(), pages, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        // The last page is bound, so a screen with fewer pages than expected fails here as well.
        adapter.bindViewHolder(holder, pages - 1);
        Bitmap page = ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(1080, page.getWidth());
        // A page keeps the 595:842 ratio at width 1080: 842 × 1080 = 909360, and integer division
        // by 595 gives a height of 1528.
        assertEquals(842 * 1080 / 595, page.getHeight());
    }

    /** The PDF screens render their own asset, one page image per row, from the settings rows. */
    @Test
    public void pdfScreensRenderTheirAssets() throws IOException {
        for (String asset : new String[]{"yingyongshangjia.pdf", "yinsixieyi.pdf"}) {
            // Each asset is opened and closed, so a missing file fails the test here before any
            // screen is built.
            Support.app().getAssets().open(asset).close();
        }
        SettingUpEmbranchment s = Robolectric.buildActivity(SettingUpEmbranchment.class).setup().get();
        s.findViewById(R.id.ll_payment_setting).performClick();
        assertEquals(PDFActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.ll_Hidden_Protocol).performClick();
        assertEquals(PrivacyPDF.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        assertPages(PDFActivity.class, 1);
        assertPages(PrivacyPDF.class, 2);
        assertPages(LoginPDF.class, 2);
        // The privacy PDF is copied into the cache directory, and the copy must not be empty.
        assertTrue(Support.app().getCacheDir().toPath().resolve("yinsixieyi.pdf").toFile().length() > 0);
    }
}
