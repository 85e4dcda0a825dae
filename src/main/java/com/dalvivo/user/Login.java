/*
 * Signs a user in by phone and password and hands the session on to the rest of the app. onCreate
 * binds the five views, shows the privacy dialog when needed, and wires two clicks: the agreement
 * text opens LoginPDF, and the login button checks the input before calling login. login builds a
 * JSON body and posts it asynchronously with OkHttp. It then switches back to the UI thread to
 * save the session and leave the screen, or to show an error toast.
 */
package com.dalvivo.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.baiduapi.PrivacyDialog;
import com.dalvivo.user.baiduapi.PrivacyPreference;
import com.dalvivo.user.comm.BaseResponse;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.comm.JsonParser;
import com.dalvivo.user.comm.UserDetail;
import com.dalvivo.user.embranchment.LoginPDF;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen. The privacy dialog shows until it has been agreed to once. A successful login
 * stores "id" and "token" in the "mltest" preferences that every other screen reads; HomeActivity
 * opens only when this was the first screen of the task, otherwise the caller is shown again.
 */
public class Login extends AppCompatActivity {
    /**
     * Log tag; the raw login response body is written under it at info level.
     */
    private static final String TAG = "Login";
    private EditText etPhone, etPassword;
    private CheckBox cbAgreement;
    private TextView tvAgreement;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        cbAgreement = findViewById(R.id.cb_agreement);
        tvAgreement = findViewById(R.id.tv_agreement);
        btnLogin = findViewById(R.id.btn_login);

        // 隐私政策：未同意过就弹窗，同意后记住，不同意退出应用
        PrivacyPreference privacyPreference = new PrivacyPreference(this);
        // The rest of onCreate runs whether or not the dialog is shown; nothing here waits for the
        // user's answer.
        if (!privacyPreference.isPrivacyAgreed()) {
            new PrivacyDialog(this, new PrivacyDialog.OnPrivacyClickListener() {
                @Override
                public void onAgree() {
                    privacyPreference.setPrivacyAgreed(true);
                }

                @Override
                public void onDisagree() {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so refusing leaves the app.
                    finishAffinity();
                }
            }).show();
        }

        // 隐私协议（assets 中的 PDF）
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, LoginPDF.class);
                startActivity(intent);
                // Passing 0, 0 turns off the enter and exit animations; every screen switch in
                // this file does the same.
                overridePendingTransition(0, 0);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a password made only of spaces counts as empty, and
                // leading or trailing spaces are never sent.
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // The agreement check comes first: with the box unticked and both fields empty,
                // only the agreement toast appears.
                if (!cbAgreement.isChecked()) {
                    Toast.makeText(Login.this, "请先阅读并同意隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when the box is ticked and both trimmed fields are non-empty; the
                // button stays enabled, so each tap sends its own request.
                login(phone, password);
            }
        });
    }

    /**
     * Posts {phone, password} to user/login. The answer is read on the OkHttp thread and acted on
     * in the UI thread.
     */
    private void login(String phone, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
            // A new client is built for each attempt; nothing is reused between attempts.
            OkHttpClient client = new OkHttpClient();
            // The create(MediaType, String) overload encodes the text in the charset named by
            // mediaType, here UTF-8.
            RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(HttpUtil_Common.getBaseUrl() + "/user/login")
                    .post(requestBody)
                    .addHeader("Accept", "*/*")
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();
            // enqueue returns at once, and both callbacks run on an OkHttp worker thread; that is
            // why every view change below goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The HTTP status is not checked: any body the server returns, for example
                    // with a 500, is parsed and judged by its code field alone.
                    String res = response.body().string();
                    Log.i(TAG, res);
                    BaseResponse<UserDetail> result = null;
                    try {
                        result = JsonParser.parseUserDetail(res);
                    } catch (Exception e) {
                        // A body that is not JSON counts as a failed login.
                        e.printStackTrace();
                    }
                    // The lambda needs an effectively final variable, so the possibly null result
                    // is copied once here.
                    final BaseResponse<UserDetail> loginResult = result;
                    runOnUiThread(() -> {
                        // Success needs all three: a parsed body, a code equal to the string
                        // "200", and a data object. A code of "200" with null data still goes to
                        // the failure branch.
                        if (loginResult != null && "200".equals(loginResult.code) && loginResult.data != null) {
                            SharedPreferences sharedPreferences = getSharedPreferences("mltest", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("id", loginResult.data.id);
                            editor.putString("token", loginResult.data.token);
                            // commit() writes synchronously, so the next screen reads the new values.
                            editor.commit();
                            Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
                            // isTaskRoot is true when Login started the task, e.g. from the
                            // launcher. When another screen opened Login, finish alone returns to
                            // that screen.
                            if (isTaskRoot()) {
                                Intent intent = new Intent(Login.this, HomeActivity.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                            // Runs on both paths, so Login never stays under HomeActivity in the
                            // back stack.
                            finish();
                        } else {
                            // The server's msg is shown when present; a parse failure or a missing
                            // msg gives the generic failure text.
                            String msg = loginResult != null && loginResult.msg != null ? loginResult.msg : "登录失败";
                            Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Only transport failures arrive here (no connection, a timeout, a cancel);
                    // HTTP error statuses go to onResponse.
                    runOnUiThread(() -> Toast.makeText(Login.this, "网络请求失败", Toast.LENGTH_SHORT).show());
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the user sees nothing.
            e.printStackTrace();
        }
    }
}
