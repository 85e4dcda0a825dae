/*
 * Turns an authentication callback URL into an AuthResult by reading five query parameters;
 * isSuccess then checks the face status.
 */
package com.dalvivo.user.comm;

import android.net.Uri;

/**
 * 把完整的认证结果 URL 解析成 AuthResult
 */
public class AuthResultParser {
    /**
     * 从回调 URL 里提取参数
     */
    public static AuthResult parseAuthUrl(String url) {
        // Parameters missing from the URL stay null, so "...?faceStatus=SUCCESS&orderId=42" sets
        // only faceStatus and orderId. Any exception is printed, and the partly filled result is
        // returned.
        AuthResult result = new AuthResult();
        try {
            Uri uri = Uri.parse(url);
            result.faceStatus     = uri.getQueryParameter("faceStatus");
            result.comparisonType = uri.getQueryParameter("comparisonType");
            result.orderId        = uri.getQueryParameter("orderId");
            result.userId         = uri.getQueryParameter("userId");
            result.timestamp      = uri.getQueryParameter("timestamp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static  class AuthResult {
        public String faceStatus;
        public String comparisonType;
        public String orderId;
        public String userId;
        public String timestamp;

        /**
         * This is an exact, case-sensitive match, so "success" or a null status counts as failure.
         */
        public boolean isSuccess() {
            return "SUCCESS".equals(faceStatus);
        }

        /**
         * timestamp is left out of this text.
         */
        @Override
        public String toString() {
            return "AuthResult{" +
                    "faceStatus='" + faceStatus + '\'' +
                    ", comparisonType='" + comparisonType + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }
}
