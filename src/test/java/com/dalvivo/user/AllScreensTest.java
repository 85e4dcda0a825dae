package com.dalvivo.user;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every Activity in the manifest can be created, started and resumed by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {
    @Test
    public void everyScreenStarts() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Past Login, as every screen but Login expects.
        app.getSharedPreferences("mltest", android.content.Context.MODE_PRIVATE).edit()
                .putString("id", "1001").putString("token", "t").commit();
        // An installed app is signed; PayActivity logs its signature's MD5.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(a.name);
            try {
                assertNotNull(Robolectric.buildActivity(cls).setup().get());
            } catch (Throwable e) {
                throw new AssertionError(a.name, e);
            }
        }
    }
}
