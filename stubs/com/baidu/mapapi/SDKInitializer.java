// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not available from a registry):
// keeps the application context it is initialised with, to decode resource icons; there is no
// privacy notice or other coordinate system to switch to here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
    }

    /** The context given to initialize(), or null before it; used to decode resource icons. */
    public static Context getContext() {
        return context;
    }
}
