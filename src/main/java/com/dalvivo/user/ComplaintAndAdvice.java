/*
 * Drives a complaint form. On creation it fetches the category list from the server and builds one
 * tappable row per category. Choosing a category resets the situation choice and rebuilds the
 * situation rows from that category's overview list. Submit checks category, situation and
 * description, then addComplaint posts them as JSON. The fields classificationList,
 * selectedClassification and selectedOverview carry this state between the callbacks. The
 * situation list will not open until a category is chosen, and opening either list closes the
 * other.
 */
package com.dalvivo.user;

import com.dalvivo.user.comm.HttpUtil_Common;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintAndAdvice extends AppCompatActivity {

    private EditText etDescription;
    private TextView tvCount, tvSituation, tvCategory;
    private CardView cardCategory, cardSituation, cardCategoryOptions, cardSituationOptions;
    private LinearLayout categoryOptionsContainer, situationOptionsContainer;
    private ImageView ivCategoryArrow, ivSituationArrow;
    private Button btnSubmit;
    private ImageButton btnBack;

    private static final String TAG = "ComplaintAndAdvice";
    /**
     * Shared client used for the category load; addComplaint builds its own client for each
     * submission.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Refilled by parseClassificationData and read by initCategoryOptions to build the rows.
     */
    private List<Classification> classificationList = new ArrayList<>();
    /**
     * Null until a category row is tapped; the situation card and submitComplaint both refuse to
     * proceed while it is null.
     */
    private Classification selectedClassification = null;
    /**
     * Null means no situation picked; it is cleared again whenever a new category is chosen.
     */
    private String selectedOverview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_and_advice);

        initViews();
        initListeners();
        // The categories arrive asynchronously, so the category list stays empty until the
        // response is parsed.
        loadClassificationData();
    }

    private void initViews() {
        etDescription = findViewById(R.id.etDescription);
        tvCount = findViewById(R.id.tvCount);
        tvSituation = findViewById(R.id.tvSituation);
        tvCategory = findViewById(R.id.tvCategory);
        cardCategory = findViewById(R.id.cardCategory);
        cardSituation = findViewById(R.id.cardSituation);
        cardCategoryOptions = findViewById(R.id.cardCategoryOptions);
        cardSituationOptions = findViewById(R.id.cardSituationOptions);
        categoryOptionsContainer = findViewById(R.id.categoryOptionsContainer);
        situationOptionsContainer = findViewById(R.id.situationOptionsContainer);
        ivCategoryArrow = findViewById(R.id.ivCategoryArrow);
        ivSituationArrow = findViewById(R.id.ivSituationArrow);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnBack = findViewById(R.id.btnBack);
    }

    private void initListeners() {
        // 返回按钮
        btnBack.setOnClickListener(v -> finish());

        // 描述字数统计
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The count includes whitespace; for example, 801 characters show "801/800" in
                // red.
                int currentLength = s.length();
                tvCount.setText(currentLength + "/800");

                if (currentLength > 800) {
                    tvCount.setTextColor(Color.RED);
                } else {
                    tvCount.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        // 问题分类选择
        cardCategory.setOnClickListener(v -> {
            // Opening one list hides the other and resets its arrow, so at most one list is open
            // at a time.
            toggleOptions(cardCategoryOptions, ivCategoryArrow);
            cardSituationOptions.setVisibility(View.GONE);
            ivSituationArrow.setRotation(0);
        });

        // 问题情况选择
        cardSituation.setOnClickListener(v -> {
            // Situations come from the chosen category's overview list, so there is nothing to
            // show before a category is picked.
            if (selectedClassification == null) {
                Toast.makeText(this, "请先选择问题分类", Toast.LENGTH_SHORT).show();
                return;
            }
            toggleOptions(cardSituationOptions, ivSituationArrow);
            cardCategoryOptions.setVisibility(View.GONE);
            ivCategoryArrow.setRotation(0);
        });

        // 提交按钮
        btnSubmit.setOnClickListener(v -> submitComplaint());
    }

    // 切换选项展开/收起
    private void toggleOptions(CardView optionsCard, ImageView arrow) {
        // The arrow's rotation mirrors the state: 180 degrees while open, 0 while closed.
        if (optionsCard.getVisibility() == View.VISIBLE) {
            optionsCard.setVisibility(View.GONE);
            arrow.setRotation(0);
        } else {
            optionsCard.setVisibility(View.VISIBLE);
            arrow.setRotation(180);
        }
    }

    // 加载分类数据
    private void loadClassificationData() {
        // 获取 SharedPreferences 中的 token
        SharedPreferences sharedPreferences = getSharedPreferences("mltest", MODE_PRIVATE);
        // The token falls back to an empty string here, unlike addComplaint, which uses "token" as its
        // fallback.
        String token = sharedPreferences.getString("token", "");

        String url = HttpUtil_Common.getBaseUrl() + "/sysConfig/complaintShowList";
        Log.i(TAG, "请求URL: " + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "*/*")
                .addHeader("Authorization", token)
                .addHeader("platform", "android")
                .build();

        // The response arrives on a worker thread; parsing is moved to the UI thread because it
        // creates and adds views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败: " + e.getMessage());
                runOnUiThread(() -> Toast.makeText(ComplaintAndAdvice.this, "网络请求失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the worker thread before the hand-off, since the body can be consumed
                // only once.
                String responseBody = response.body().string();
                Log.i(TAG, "响应码: " + response.code());
                Log.i(TAG, "响应内容: " + responseBody);

                // isSuccessful covers only the HTTP status (2xx); the JSON "code" field is checked
                // separately in parseClassificationData.
                if (response.isSuccessful()) {
                    runOnUiThread(() -> parseClassificationData(responseBody));
                } else {
                    runOnUiThread(() -> Toast.makeText(ComplaintAndAdvice.this, "请求失败: " + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    // 解析分类数据
    private void parseClassificationData(String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // optInt gives 0 for a missing code, so a reply without one counts as a failure.
            if (jsonObject.optInt("code") != 200) {
                Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray classificationArray = data.optJSONArray("classification");

            // Cleared first so that a repeated load replaces the list instead of appending
            // duplicates.
            classificationList.clear();
            for (int i = 0; i < classificationArray.length(); i++) {
                JSONObject item = classificationArray.getJSONObject(i);
                String name = item.optString("name");
                JSONArray overviewArray = item.optJSONArray("overview");

                List<String> overviewList = new ArrayList<>();
                for (int j = 0; j < overviewArray.length(); j++) {
                    overviewList.add(overviewArray.getString(j));
                }

                classificationList.add(new Classification(name, overviewList));
            }

            // 初始化分类选项UI
            if (!classificationList.isEmpty()) {
                initCategoryOptions();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 初始化分类选项UI
    private void initCategoryOptions() {
        // Cleared before rebuilding so the rows are not added twice.
        categoryOptionsContainer.removeAllViews();

        for (int i = 0; i < classificationList.size(); i++) {
            // A final local is captured by the row's lambda, so each row selects its own category.
            final Classification classification = classificationList.get(i);

            TextView optionView = new TextView(this);
            // Each row is 48dp high; at a density of 2.0 that is 96 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(48)
            );
            optionView.setLayoutParams(params);
            optionView.setGravity(android.view.Gravity.CENTER_VERTICAL);
            optionView.setPadding(dpToPx(16), 0, dpToPx(16), 0);
            optionView.setText(classification.getName());
            optionView.setTextColor(Color.parseColor("#333333"));
            optionView.setTextSize(15);

            // A tap selects the category, then closes the list and resets its arrow.
            optionView.setOnClickListener(v -> {
                selectClassification(classification);
                cardCategoryOptions.setVisibility(View.GONE);
                ivCategoryArrow.setRotation(0);
            });

            categoryOptionsContainer.addView(optionView);
        }
    }

    // 初始化问题情况选项UI
    private void initSituationOptions() {
        // Cleared before the null check, so old situations disappear even when no category is set.
        situationOptionsContainer.removeAllViews();

        if (selectedClassification == null) return;

        List<String> overviewList = selectedClassification.getOverview();
        for (int i = 0; i < overviewList.size(); i++) {
            final String situation = overviewList.get(i);

            TextView optionView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(48)
            );
            optionView.setLayoutParams(params);
            optionView.setGravity(android.view.Gravity.CENTER_VERTICAL);
            optionView.setPadding(dpToPx(16), 0, dpToPx(16), 0);
            optionView.setText(situation);
            optionView.setTextColor(Color.parseColor("#333333"));
            optionView.setTextSize(15);

            optionView.setOnClickListener(v -> {
                // The value stored here is what submitComplaint checks and addComplaint sends as
                // "overview".
                selectedOverview = situation;
                tvSituation.setText(situation);
                tvSituation.setTextColor(Color.parseColor("#333333"));
                cardSituationOptions.setVisibility(View.GONE);
                ivSituationArrow.setRotation(0);
            });

            situationOptionsContainer.addView(optionView);
        }
    }

    // 选择分类
    private void selectClassification(Classification classification) {
        // The previous situation is dropped so that a situation from another category cannot be
        // sent with this one.
        selectedClassification = classification;
        selectedOverview = null;

        // The labels change at once; the rebuild of the situation rows is posted to tvSituation
        // and runs after this click returns.
        tvCategory.setText(classification.getName());
        tvCategory.setTextColor(Color.parseColor("#333333"));
        tvSituation.setText("请选择");
        tvSituation.setTextColor(Color.parseColor("#AAAAAA"));

        // 更新问题情况选项
        tvSituation.post(() -> initSituationOptions());
    }

    // 提交投诉
    private void submitComplaint() {
        // Checks run in order (category, situation, description), and only the first one that is
        // missing is reported.
        if (selectedClassification == null) {
            Toast.makeText(this, "请选择问题分类", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedOverview == null) {
            Toast.makeText(this, "请选择问题情况", Toast.LENGTH_SHORT).show();
            return;
        }

        if (etDescription.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入问题描述", Toast.LENGTH_SHORT).show();
            return;
        }


        // addComplaint only enqueues the request, so the summary toast below appears before the
        // server answers.
        addComplaint();

        Toast.makeText(this, "分类：" + selectedClassification.getName() +
                "\n情况：" + selectedOverview, Toast.LENGTH_SHORT).show();

    }

    // dp转px
    private int dpToPx(int dp) {
        // The cast truncates; for example, 16dp at a density of 2.625 gives 42.0, which becomes 42
        // pixels.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // 分类数据模型
    public static class Classification {
        /**
         * Keeps the list it is given, not a copy, so initSituationOptions iterates the same list
         * that parseClassificationData built.
         */
        private String name;
        private List<String> overview;

        public Classification(String name, List<String> overview) {
            this.name = name;
            this.overview = overview;
        }

        public String getName() {
            return name;
        }

        public List<String> getOverview() {
            return overview;
        }
    }


    /**
     * Builds the JSON body from the current selections and description and posts it with the
     * stored token; it relies on submitComplaint having checked that a category and a situation
     * are set.
     */
    public void addComplaint(){
        // 1. 组装核心JSON数据
        JSONObject mainJson = new JSONObject();
        try {


            SharedPreferences sharedPreferences = getSharedPreferences("mltest", MODE_PRIVATE);
            String id = sharedPreferences.getString("id", "id");
            // When no token is stored, the literal "token" is sent as the Authorization header.
            String token = sharedPreferences.getString("token", "token");


            mainJson.put("complaintType", 2);
            // parseInt throws a NumberFormatException when no id is stored and the fallback "id"
            // is used; the catch below takes it with the JSONException.
            mainJson.put("userId", Integer.parseInt(id));
            mainJson.put("classification", selectedClassification.getName());
            mainJson.put("overview", selectedOverview);
            mainJson.put("statement", etDescription.getText().toString().trim());

            // 2. 打印组装后的JSON数据
            Log.i("FilterActivity", "最终提交JSON：\n" + mainJson.toString(2));

            // 3. 发送JSON数据到服务器
            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            // The UTF-8 charset in the media type sets how the JSON text is encoded into bytes.
            RequestBody requestBody = RequestBody.create(JSON, mainJson.toString());


            String url = HttpUtil_Common.getBaseUrl() + "/userComplaint/add";

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Accept", "*/*")
                    .addHeader("Authorization", token)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read on the worker thread; the checks and toasts that follow run on the UI
                    // thread.
                    String responseText = response.body().string();
                    runOnUiThread(()->{
                        // A non-2xx status falls through with no log and no message.
                        if (response.isSuccessful()){
                            Log.i("上传结果",responseText);

                                try {
                                    JSONObject jsonObject = new JSONObject(responseText);

                                    // A JSON null "data" comes back from getString as the text
                                    // "null", which the check below looks for.
                                    String data = jsonObject.getString("data");

                                    // getString converts a numeric code such as 200 into "200", so
                                    // the string comparison matches either form.
                                    String code = jsonObject.getString("code");

                                    // There is no return after finish, so the "null" data check
                                    // below still runs for a code-200 reply.
                                    if (code.equals("200")){
                                        Toast.makeText(ComplaintAndAdvice.this, "投诉与建议成功!", Toast.LENGTH_LONG).show();
                                        finish();
                                    }


                                    if (data.equals("null")){

                                        Toast.makeText(ComplaintAndAdvice.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                            return;
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(ComplaintAndAdvice.this, "数据解析失败", Toast.LENGTH_SHORT).show();

                                }


                        }
                    });
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are reported on the UI thread, because this callback runs on
                    // OkHttp's worker thread.
                    runOnUiThread(() -> Toast.makeText(ComplaintAndAdvice.this, "网络请求失败", Toast.LENGTH_SHORT).show());
                }
            });


        } catch (JSONException | NumberFormatException e) {
            // 捕获JSON组装异常
            Log.e("FilterActivity", "JSON组装异常: " + e.getMessage());
            // When assembly fails, no request is sent and the user gets no toast; the error is
            // only logged.
            e.printStackTrace();
        }





    }

}
