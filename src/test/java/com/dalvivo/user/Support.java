package com.dalvivo.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalvivo.user.comm.HttpUtil_Common;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test support: the server stand-in in-process with the base URL pointed at it, a user logged in
 * the way Login stores it, a device fix, and waiting for answers that come back through the main
 * looper.
 */
public final class Support {
    /** The device's place in the tests: Changsha, where the stand-in's companions are. */
    public static final double LAT = 28.2282, LNG = 112.9388;

    private Support() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(0);
        HttpUtil_Common.init(app());
        HttpUtil_Common.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Logs in at the stand-in and stores "id" and "token" under "mltest", as Login does. */
    public static void login(String phone, String password) throws Exception {
        JSONObject body = new JSONObject().put("phone", phone).put("password", password);
        Request request = new Request.Builder().url(HttpUtil_Common.getBaseUrl() + "/user/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            app().getSharedPreferences("mltest", Context.MODE_PRIVATE).edit()
                    .putString("id", data.getString("id")).putString("token", data.getString("token")).commit();
        }
    }

    public static void login() throws Exception {
        login("13800000001", "123456");
    }

    /** Grants location and sets the device's last known fix, as a device would have it. */
    public static void setDeviceLocation(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
