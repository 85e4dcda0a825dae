/*
 * Stores whether the user agreed to the privacy terms, and which version they agreed to, in a
 * private SharedPreferences file. The setters save with apply, which updates the values in memory
 * at once and writes them to disk in the background.
 */
package com.dalvivo.user.baiduapi;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPreference {

    private static final String PREFS_NAME = "privacy_prefs";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_AGREED_VERSION = "agreed_version";

    private final SharedPreferences prefs;

    public PrivacyPreference(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPrivacyAgreed() {
        // Returns false when nothing has been stored yet or after reset.
        return prefs.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        prefs.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    public String getAgreedVersion() {
        // Returns the given default when no version has been stored or after reset.
        return prefs.getString(KEY_AGREED_VERSION, "");
    }

    public void setAgreedVersion(String version) {
        prefs.edit().putString(KEY_AGREED_VERSION, version).apply();
    }

    public void reset() {
        // Removes both keys, so the agreement and the version return to their defaults.
        prefs.edit().clear().apply();
    }
}
