package com.dalvivo.user;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvivo.user.comm.HttpUtil_Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The start (README): the server stand-in on a free loopback port, the base URL pointed at it,
 * the launcher (Login) started under Robolectric, and its screen written to target/login.png.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(0);
        HttpUtil_Common.init(RuntimeEnvironment.getApplication());
        HttpUtil_Common.setBaseUrl(server.baseUrl());
        System.out.println("server stand-in at " + server.baseUrl());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View screen = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // The privacy dialog of a first start stands over the screen, centred.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View over = dialog.getWindow().getDecorView();
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - over.getWidth()) / 2f, (bitmap.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        File png = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        server.stop();
    }
}
