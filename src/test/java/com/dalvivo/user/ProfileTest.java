/*
 * Drives three screens under Robolectric and checks what a user sees after taps: PersonalDetails'
 * photo pager and like toggle, Detail's month picker and tab colours, and Photo_AlbumActivity's
 * chooser dialog with the activities it starts for a result. Each test builds its activity with
 * setup(), so views and adapters exist before any click. The private helpers build the expected
 * tint filter, open the chooser by clicking the picture, and read a chooser row's label. The
 * chooser test relies on Support for the application and for pumping the main looper while the
 * picked image loads.
 */
package com.dalvivo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvivo.user.photoalbum.Photo_AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** PersonalDetails, Detail and Photo_AlbumActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The photo pager with its "n/5" indicator, and the like toggle's pink / gray tint. */
    @Test
    public void photoPagerAndLike() {
        // setup() runs create, start and resume, so the adapter and the indicator text are in
        // place before the first assertion.
        PersonalDetails screen = Robolectric.buildActivity(PersonalDetails.class).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.viewPager_images);
        TextView indicator = screen.findViewById(R.id.tv_page_indicator);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals("1/5", indicator.getText().toString());
        // The indicator counts from one, so item index 2 reads "3/5"; smoothScroll false applies
        // the page change at once rather than through an animation.
        pager.setCurrentItem(2, false);
        assertEquals("3/5", indicator.getText().toString());

        ImageView like = screen.findViewById(R.id.iv_like);
        // Each click flips the like state, pink first and then gray; the comparison relies on
        // PorterDuffColorFilter equality by colour and mode, so tint must use the same SRC_ATOP
        // mode as the screen.
        screen.findViewById(R.id.btn_like).performClick();
        assertEquals(tint(screen, R.color.colorAccentPink), like.getColorFilter());
        screen.findViewById(R.id.btn_like).performClick();
        assertEquals(tint(screen, R.color.gray), like.getColorFilter());
    }

    /** The month picker writes "yyyy年M月"; each tab turns orange alone. */
    @Test
    public void detailMonthPickerAndTabs() {
        Detail screen = Robolectric.buildActivity(Detail.class).setup().get();
        TextView date = screen.findViewById(R.id.tv_date);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January, which is why the text expected is
        // "2024年1月".
        picker.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's callback write the date text before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024年1月", date.getText().toString());

        TextView all = screen.findViewById(R.id.tv_all), out = screen.findViewById(R.id.tv_out), in = screen.findViewById(R.id.tv_in);
        TextView[] tabs = {all, out, in};
        String[] names = {"全部", "支出", "收入"};
        // Clicking out, then in, then all means each tab is selected right after a different one,
        // so a highlight left on the previous tab would fail the inner loop's check that only the
        // clicked tab is orange.
        for (int i : new int[]{1, 2, 0}) {
            tabs[i].performClick();
            assertEquals("当前选择：" + names[i], ShadowToast.getTextOfLatestToast());
            for (TextView tab : tabs) {
                assertEquals(tab == tabs[i] ? 0xFFFFB03B : 0xFF333333, tab.getCurrentTextColor());
            }
        }
    }

    /** The chooser's 相册 starts the image picker (17), 拍照 the camera into a FileProvider file (911), 取消 nothing; the picked photo (8x4) is shown (it was dropped). */
    @Test
    public void photoChooserStartsPickerOrCamera() throws Exception {
        // Grants the camera and registers an activity that answers ACTION_IMAGE_CAPTURE, so the
        // capture intent has something to resolve to in the test's package manager.
        shadowOf(Support.app()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(Support.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Photo_AlbumActivity screen = Robolectric.buildActivity(Photo_AlbumActivity.class).setup().get();

        AlertDialog chooser = openChooser(screen);
        assertEquals("相册", label(chooser, R.id.gaode_ditu));
        assertEquals("拍照", label(chooser, R.id.baidu_ditu));
        assertEquals("取消", label(chooser, R.id.quxiao_ditu));
        // A row click dismisses the chooser as well as starting the picker, which the next
        // assertion checks.
        chooser.findViewById(R.id.gaode_ditu).performClick();
        assertFalse(chooser.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(17, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        ImageView picture = screen.findViewById(R.id.running_status_back);
        File picked = new File(screen.getCacheDir(), "picked.png");
        // Writes a real 8x4 PNG into the cache and returns its file Uri as the result; the wait
        // below checks only that the width is twice the height, so a density-scaled drawable still
        // passes.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // waitFor pumps the main looper for up to ten seconds, since the image may be decoded off
        // the main thread.
        Support.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 2 * picture.getDrawable().getIntrinsicHeight());

        // A fresh chooser is opened each time, because the first was dismissed by its row click.
        openChooser(screen).findViewById(R.id.baidu_ditu).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(911, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalvivo.user.fileprovider", output.getAuthority());
        // The path is the failure message, so a wrong file name shows in the report.
        assertTrue(output.getPath(), output.getLastPathSegment().endsWith(".png"));

        AlertDialog third = openChooser(screen);
        third.findViewById(R.id.quxiao_ditu).performClick();
        assertFalse(third.isShowing());
        // The earlier for-result starts were consumed by getNextStartedActivityForResult, so null
        // here means the cancel row started nothing.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    private static PorterDuffColorFilter tint(android.content.Context c, int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(c, color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Clicking the picture view itself opens the chooser; asserting it is showing makes a missing
     * dialog fail here rather than later.
     */
    private static AlertDialog openChooser(Photo_AlbumActivity screen) {
        screen.findViewById(R.id.running_status_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Expects each row to be a ViewGroup whose first child is a TextView; any other layout throws
     * ClassCastException.
     */
    private static String label(AlertDialog dialog, int row) {
        return ((TextView) ((ViewGroup) dialog.findViewById(row)).getChildAt(0)).getText().toString();
    }
}
