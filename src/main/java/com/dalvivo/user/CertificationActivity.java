/*
 * Runs identity verification: the user enters a name and an 18-character ID number, and Next is
 * enabled only while both are valid and the agreement box is checked. A tap sends both as query
 * parameters to the liveness endpoint, using the token stored in "mltest". A successful answer
 * stores the returned data and opens WebViewActivity with it. The camera permission is requested
 * on creation, and a refusal closes the screen. The text watcher and the checkbox listener both
 * call checkInputValid, so the button state follows every change in any of the three inputs.
 */
package com.dalvivo.user;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.networkweb.WebViewActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CertificationActivity extends AppCompatActivity {

    private EditText etName;
    private EditText etIdCard;
    private CheckBox cbAgree;
    private Button btnNext;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the camera request's answer.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);

        // 初始化控件
        initView();
        initListener();
        // Runs after the listeners are attached; the answer arrives later through
        // onRequestPermissionsResult, not as a return value here.
        checkCameraPermission(); // 检查摄像头权限

    }

    /**
     * Asks only when the camera is not already granted, so a user who allowed it before sees no
     * dialog.
     */
    private void checkCameraPermission() {
        // Android 6.0 及以上版本需要动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    // 权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as a refusal and also closes the screen.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // 判断是否授予权限
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请授予摄像头权限后重试", Toast.LENGTH_SHORT).show();
                finish(); // 无权限退出页面
            }
        }
    }

    private void initView() {
        etName = findViewById(R.id.et_name1);
        etIdCard = findViewById(R.id.et_id_card1);
        cbAgree = findViewById(R.id.cb_agree);
        btnNext = findViewById(R.id.btn_next1);
        ImageView ivBack = findViewById(R.id.iv_back);

        // 返回按钮
        ivBack.setOnClickListener(v -> finish());
    }

    private void initListener() {
        // 输入框监听：实时检查所有条件
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit in either field, because the same watcher is attached to
                // both.
                checkInputValid(); // 文字变化时检查有效性
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        etName.addTextChangedListener(textWatcher);
        etIdCard.addTextChangedListener(textWatcher);

        // 同意复选框监听
        cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkInputValid(); // 勾选状态变化时检查有效性
        });

        // 下一步按钮点击事件
        btnNext.setOnClickListener(v -> {
            // Trimmed values are used, so surrounding spaces neither count toward the 18
            // characters nor make an empty field look filled.
            String name = etName.getText().toString().trim();
            String idCard = etIdCard.getText().toString().trim();

            if (name.isEmpty() || idCard.isEmpty()) {
                Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                return;
            }

            // 简单校验身份证格式
            if (idCard.length() != 18) {
                Toast.makeText(this, "身份证号格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shown before the request is sent, so it does not mean the server accepted anything.
            Toast.makeText(this, "提交成功，正在核验...", Toast.LENGTH_SHORT).show();



            // "mltest" holds the login values; when no token is stored, the literal "token" is
            // sent as the Authorization header.
            SharedPreferences sharedPreferences = getSharedPreferences("mltest", MODE_PRIVATE);
            sharedPreferences.getString("id", "id");
            String token = sharedPreferences.getString("token", "token");

            // 生成URL
            String url = HttpUtil_Common.getBaseUrl() + "/ks/face/h5/liveness?comparisonType=1&idcardName="+Uri.encode(name)+"&idcardNumber="+Uri.encode(idCard);
            // Uri.encode percent-encodes the name and ID, so Chinese characters and symbols
            // survive in the query string; a space, for example, becomes %20.
            if (BuildConfig.DEBUG) Log.i("url",url);

            // 创建请求
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", token)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded") // 表单类型
                    .addHeader("platform", "android")
                    .get() // 使用GET方法
                    .build();

            // 发送请求
            OkHttpClient client = new OkHttpClient();
            // enqueue runs the call on OkHttp's worker thread, so its callbacks must use
            // runOnUiThread for toasts.
            Call call1 = client.newCall(request);
            call1.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(CertificationActivity.this, "网络请求失败", Toast.LENGTH_LONG).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read into a string before logging
                    // and parsing.
                    String responseText = response.body().string();
                    Log.i("处理结果",responseText);
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        // getString throws if "data" is missing, and the catch below then tells
                        // the user the answer could not be read.
                        String data = jsonObject.getString("data");
                        Log.i("data1",data);

                        // Like "data", a missing "msg" throws and ends in the parse-failure toast.
                        String msg = jsonObject.getString("msg");
                        // The verified user's message and any refusal (a code other than 200) are
                        // shown as the server words them.
                        if (msg.equals("用户已认证") || !"200".equals(jsonObject.optString("code"))){
                            runOnUiThread(() -> Toast.makeText(CertificationActivity.this, msg, Toast.LENGTH_LONG).show());
                        }else{
                            // 返回数据存储到 SharedPreferences
                            SharedPreferences sharedPreferences = getSharedPreferences("logininfo", MODE_PRIVATE);
                            // commit writes synchronously, so the stored data is on disk before
                            // WebViewActivity starts.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("username", data);
                            editor.commit();

                            // 跳转web页面
                            Intent intent = new Intent(CertificationActivity.this, WebViewActivity.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                            // Zero animation resources turn off the transition into the web page.
                            overridePendingTransition(0,0);
                        }

                    } catch (Exception e) {
                        runOnUiThread(() -> Toast.makeText(CertificationActivity.this, "数据解析失败", Toast.LENGTH_LONG).show());
                    }

                }
            });
        });
    }

    // 检查输入是否有效
    private void checkInputValid() {
        // Example: a name "张三" with a 17-character ID keeps the button disabled, and adding one
        // more character enables it if the box is checked.
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        boolean isAgree = cbAgree.isChecked();

        // 按钮可用条件：姓名非空 + 身份证18位 + 同意复选框勾选
        boolean isValid = !name.isEmpty() && idCard.length() == 18 && isAgree;
        btnNext.setEnabled(isValid);
    }
}
