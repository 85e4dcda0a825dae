/*
 * Wraps one shared OkHttpClient for a blocking GET with a query string, and for asynchronous GET
 * and JSON POST requests that report to an OkHttp Callback.
 */
package com.dalvivo.user.comm;

import android.util.Log;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();


    public static String doGetFormUrlEncoded(String urlStr, String formParams) throws IOException {
        // formParams is appended as given, so it must already be encoded, for example "a=1&b=2".
        String url = urlStr+"?"+formParams;
        Log.i("111111",url);
        Request request = new Request.Builder()
                .url(url)
                .get() // 默认就是 GET，可省略
                .build();

        // execute() blocks, so this must not run on the main thread. A non-2xx response throws
        // IOException, and try-with-resources closes the response.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            return response.body().string();
        }
    }

    // GET 请求（不带参数）
    public static void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once, and the callback runs on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(callback); // 异步
    }

    // POST JSON 请求
    public static void postJson(String url, JSONObject jsonParams, Callback callback) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Sends the object's JSON text as a UTF-8 request body.
        RequestBody body = RequestBody.create(
                JSON,
                jsonParams.toString()
        );
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

}
