/*
 * Stores two configurable server base addresses in the private "http_config" SharedPreferences.
 * init() must run before the setters, which throw otherwise. The getters fall back to the built-in
 * defaults before init or when nothing has been saved.
 */
package com.dalvivo.user.comm;

import android.content.Context;
import android.content.SharedPreferences;

public class HttpUtil_Common {
    public static  final String Base_urls = "https://www.appserver.example/player";
    public static  final String DEFAULT_BASE_URL_NEW = "https://wwww.appserver.example/player";
    public static  final String Base_urlsnew = "https://ww.appserver.example/player";
    private static final String PREFS_NAME = "http_config";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_BASE_URL_NEW = "base_url_new";
    private static SharedPreferences prefs;
    private static Context appContext;

    // ============ 初始化 ============
    public static void init(Context context) {
        // Later calls are ignored, and only the application context is kept, so the static field
        // holds no Activity.
        if (prefs == null){
            appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    // ============ BASE_URL ============
    public static String getBaseUrl() {
        if (prefs == null) {
            return Base_urls;
        }
        // Returns the saved value, or the constant default when the key is absent.
        return prefs.getString(KEY_BASE_URL, Base_urls);
    }

    public static void setBaseUrl(String url) {
        if (prefs == null) {
            throw new IllegalStateException("HttpUtil_Common 未初始化，请先调用 init(context)");
        }
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following getBaseUrl call already sees the new address.
        prefs.edit().putString(KEY_BASE_URL, url).apply();
    }

    // ============ BASE_URL_NEW ============
    public static String getBaseUrlNew() {
        if (prefs == null) {
            return DEFAULT_BASE_URL_NEW;
        }
        return prefs.getString(KEY_BASE_URL_NEW, DEFAULT_BASE_URL_NEW);
    }

    public static void setBaseUrlNew(String url) {
        if (prefs == null) {
            throw new IllegalStateException("HttpUtil_Common 未初始化，请先调用 init(context)");
        }
        prefs.edit().putString(KEY_BASE_URL_NEW, url).apply();
    }
}
