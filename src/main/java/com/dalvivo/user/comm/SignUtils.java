/*
 * Returns the MD5 of the app's first signing certificate as lowercase hex, or an empty string if
 * the package lookup or the MD5 digest fails.
 */
package com.dalvivo.user.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignUtils {
    public static String getSignMD5(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES
            );
            Signature sign = packageInfo.signatures[0];
            byte[] signBytes = sign.toByteArray();

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(signBytes);

            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                // %02x turns each byte into two unsigned hex digits, so -1 becomes "ff", giving 32
                // characters for the 16-byte digest.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString(); // 签名的 MD5 十六进制串

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
