// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not available from a registry):
// records the privacy flag, the application context and the coordinate type it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean agreePrivacy;
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static boolean isAgreePrivacy() {
        return agreePrivacy;
    }

    /** The context given to initialize(), or null before it; used to decode resource icons. */
    public static Context getContext() {
        return context;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
