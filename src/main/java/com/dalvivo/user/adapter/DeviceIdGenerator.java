/*
 * Produces a device identifier in UUID form and keeps it in private shared preferences.
 * getDeviceId returns the stored value when it is non-empty. Otherwise generateDeviceId joins a
 * telephony hardware id, the Android ID and several Build fields with '|', hashes the result with
 * SHA-256, keeps the first 32 hex characters and splits them 8-4-4-4-12. The new value is written
 * back, so later calls return it until resetDeviceId removes the key.
 */
package com.dalvivo.user.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdGenerator {

    private static final String TAG = "DeviceIdGenerator";
    private static final String PREFS_NAME = "device_id_prefs";
    private static final String KEY_DEVICE_ID = "cached_device_id";

    public static String getDeviceId(Context context) {
        // 尝试从缓存获取
        String cachedId = getCachedId(context);
        // An empty string counts as missing, so it leads to a fresh generation rather than being
        // returned.
        if (cachedId != null && !cachedId.isEmpty()) {
            return cachedId;
        }

        // 生成新ID
        String deviceId = generateDeviceId(context);

        // 保存到缓存
        cacheId(context, deviceId);

        // The value is returned without waiting for the write, since cacheId stores it with apply,
        // which writes asynchronously.
        return deviceId;
    }

    private static String generateDeviceId(Context context) {
        // On Android 10 and later hardwareId is empty, so the joined string starts with '|' and
        // the id then depends only on the Android ID and the Build fields.
        String hardwareId = getHardwareId(context);      // IMEI（静态硬件标识）
        String androidId = getAndroidId(context);        // Android ID（静态）
        // 组合多个静态硬件信息
        String combinedInfo =
                hardwareId + "|" +
                        androidId + "|" +
                        Build.BOARD + "|" +
                        Build.BRAND + "|" +
                        Build.DEVICE + "|" +
                        Build.HARDWARE + "|" +
                        Build.PRODUCT + "|" +
                        Build.MANUFACTURER;

        // 使用SHA-256哈希生成稳定的设备ID
        String hash = sha256(combinedInfo);

        // 格式化为UUID格式
        return formatAsUUID(hash);
    }

    private static String getHardwareId(Context context) {
        // Android 10+ 不读取IMEI等硬件信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 onward no telephony identifier is read; the empty string still keeps the
            // separator layout of the joined input.
            return "";
        }

        try {
            // A missing READ_PHONE_STATE permission surfaces as the SecurityException caught below
            // and yields an empty string, so generation still goes ahead.
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getImei exists from API 26; older releases use the deprecated getDeviceId
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String imei = tm.getImei();
                    return (imei != null && !imei.isEmpty()) ? imei : "";
                } else {
                    @SuppressWarnings("deprecation")
                    String deviceId = tm.getDeviceId();
                    return (deviceId != null && !deviceId.isEmpty()) ? deviceId : "";
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "缺少 READ_PHONE_STATE 权限");
        } catch (Exception e) {
            Log.e(TAG, "获取硬件ID失败", e);
        }
        // Reached when there is no TelephonyManager or when either catch block ran.
        return "";
    }

    private static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null result becomes an empty string, so the concatenation never inserts the text
            // "null".
            return androidId != null ? androidId : "";
        } catch (Exception e) {
            Log.e(TAG, "获取Android ID失败", e);
            return "";
        }
    }

    // 使用SHA-256哈希
    private static String sha256(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // SHA-256 yields 32 bytes, which become 64 hex characters in the loop below.
            byte[] hash = digest.digest(input.getBytes());

            // 转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff maps the signed byte to 0..255, e.g. -1 becomes 255 ("ff"); a
                // one-digit result such as 10 ("a") gets a leading '0' to make "0a".
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            // 确保长度为32位（与UUID hex部分一致）
            return hexString.substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            // 降级方案：如果SHA-256不可用
            String fallback = String.format("%016x%016x",
                    input.hashCode(),
                    System.currentTimeMillis());
            // The hash code and the current time each fill a 16-digit zero-padded hex field,
            // giving 32 characters; because the time is included, this value differs from call to
            // call.
            return fallback;
        }
    }

    // 格式化为UUID格式
    private static String formatAsUUID(String hash32) {
        // Shorter input is padded on the right with '0' so the substrings below never run past the
        // end; e.g. "abc" becomes "abc" followed by 29 zeros.
        if (hash32.length() < 32) {
            hash32 = String.format("%-32s", hash32).replace(' ', '0');
        }

        // The 32 characters are cut at 0-7, 8-11, 12-15, 16-19 and 20-31, giving the 8-4-4-4-12
        // UUID shape; no version or variant bits are set.
        return String.format("%s-%s-%s-%s-%s",
                hash32.substring(0, 8),
                hash32.substring(8, 12),
                hash32.substring(12, 16),
                hash32.substring(16, 20),
                hash32.substring(20, 32)
        );
    }

    private static String getCachedId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing has been stored yet.
        return prefs.getString(KEY_DEVICE_ID, null);
    }

    private static void cacheId(Context context, String deviceId) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    // 重置方法（清除缓存以便重新生成）
    public static void resetDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // After removal the next getDeviceId recomputes the id; it matches the old one only if all
        // hashed inputs are unchanged.
        prefs.edit().remove(KEY_DEVICE_ID).apply();
    }

}
