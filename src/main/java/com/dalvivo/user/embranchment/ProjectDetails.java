/*
 * Shows one project's detail page and submits a fixed-criteria order for it. onCreate reads the
 * "Message" bundle in two passes: the first loads the image, keeps the user name in initUserName
 * and wires the confirm button, and the second fills the name label and picks one of four
 * descriptions by SelectId. Confirm opens showCancelDialog1, whose confirm callback builds a JSON
 * order from the login and project preferences plus constant values and posts it with OkHttp. A
 * successful reply stores the returned path in the "filter" preferences and saves a one-entry
 * Subscribe list under "user_list". showCancelDialog posts an order cancel as a form request, and
 * the back button opens BranchJ.
 */
package com.dalvivo.user.embranchment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.R;
import com.dalvivo.user.comm.CancelOrderDialog;
import com.dalvivo.user.comm.SpListUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one project. It fills its name, image and description from the "Message"
 * bundle extra, and its confirm button opens a confirmation dialog whose confirm posts an order.
 */
public class ProjectDetails extends AppCompatActivity {
    private LinearLayout fanhui_running;
    private TextView xianshineirong;
    private Button btn_confirm;
    private ImageView project_details_images;
    private TextView project_name;
    /**
     * Set in onCreate from the bundle's "UserName" and read later by showCancelDialog1 for the
     * dialog label; if that key is absent it becomes null and the label reads "项目:null".
     */
    private String initUserName = "";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    private static final String MINI_PROGRAM_ORIGIN_ID = "gh_YOUR_ORIGIN_ID"; // 必须是"gh_"开头的原始ID

    /**
     * Replaced with a new list on every successful order reply, so the list handed to SpListUtil
     * holds only the entry just built.
     */
    LinkedList<Subscribe> mData_SubscribeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);

        fanhui_running = findViewById(R.id.fanhui_running);
        xianshineirong = findViewById(R.id.xianshineirong);
        btn_confirm = findViewById(R.id.btn_confirm);
        project_details_images = findViewById(R.id.project_details_images);
        project_name = findViewById(R.id.project_name);


        // A missing "Message" extra makes bundle null, so the first getString throws; the empty
        // catch at the end swallows it, and the confirm button is then left without a listener.
        try{
            Bundle bundle = getIntent().getBundleExtra("Message");
            String selectID = bundle.getString("SelectId");



            String userName = bundle.getString("UserName");
            initUserName = userName;
            String userNumber = bundle.getString("UserNumber");
            String images = bundle.getString("Images");
            Glide.with(this).load(images).into(project_details_images);


            // The lambda captures userName and userNumber from this pass; they are used only after
            // a successful order reply, to fill the saved Subscribe entry.
            btn_confirm.setOnClickListener(v -> {

                // 显示项目确认对话框
                showCancelDialog1(() -> {



                JSONObject requestBody = new JSONObject();
                try {

                    // Login data comes from the "mltest" preferences. If they are absent, the
                    // literal defaults "id" and "token" are used, and "id" then fails
                    // Integer.parseInt, caught below as not logged in.
                    SharedPreferences pre =  getSharedPreferences("mltest", MODE_PRIVATE);
                    String id = pre.getString("id","id");
                    // The token goes into the Authorization header exactly as stored, with no
                    // scheme prefix added.
                    String token = pre.getString("token","token");

                    // 1. 定义 MediaType
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");

                    // 2. 创建 OkHttpClient
                    OkHttpClient client = new OkHttpClient();

                    // 3. 创建符合要求的 JSON 参数
                    JSONObject jsonParams = new JSONObject();

                    // 添加支付类型
                    jsonParams.put("payType", 5);

                    // 添加用户信息
                    jsonParams.put("userId", Integer.parseInt(id));

                    // 1. 性别：0=男，1=女
                    jsonParams.put("sex", 0);

// 2. 年龄范围：18-20岁
                    jsonParams.put("ageStart", 18);
                    jsonParams.put("ageEnd", 20);

// 3. 身高范围：厘米，160-166cm
                    jsonParams.put("heightStart", 160);
                    jsonParams.put("heightEnd", 166);

// 4. 体重范围：千克，40-50kg
                    jsonParams.put("weightStart", 40);
                    jsonParams.put("weightEnd", 50);

// 5. 分类1选项
                    jsonParams.put("userNumber", 1);

// 6. 陪玩价格区间：价格标签列表
// 这里用"陪玩价格"作为示例
                    JSONArray playWithPriceList = new JSONArray();
                    // Every filter field from sex through both tag lists is a constant, so each
                    // order sends the same criteria whatever project was opened; each list holds
                    // one tag object.
                    JSONObject priceTag1 = new JSONObject();
                    priceTag1.put("tagId", 1);          // 标签ID
                    priceTag1.put("name", "陪玩价格"); // 标签名称
                    priceTag1.put("start", 100);
                    priceTag1.put("end", 200);
                    playWithPriceList.put(priceTag1);
                    jsonParams.put("playWithPriceList", playWithPriceList);

// 7. 陪玩兴趣：多个兴趣标签
// 这里用"游玩"作为示例
                    JSONArray playWithInterestList = new JSONArray();
                    JSONObject interestTag1 = new JSONObject();
                    interestTag1.put("tagId", 1);       // 标签ID
                    interestTag1.put("name", "游玩");   // 标签名称
                    playWithInterestList.put(interestTag1);
                    jsonParams.put("playWithInterestList", playWithInterestList);



                    // 项目ID转换
                    SharedPreferences projectPre =  getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE);
                    // Integer.parseInt throws NumberFormatException on a non-numeric value; the
                    // NumberFormatException handler of this block catches it, as for the login id.
                    String selectedProjectId  = projectPre.getString("selectID", "1");
                    String selectedProjectName = projectPre.getString("selectName", "");
                    // The project id comes from the "MyAppPrefsproject" preferences, not from the
                    // bundle's SelectId; with nothing stored it is 1 and the name is "".
                    jsonParams.put("projectId", Integer.parseInt(selectedProjectId));
                    jsonParams.put("projectName",selectedProjectName ); // 项目名称



                    // 地址信息
                    jsonParams.put("address", "北京市示例区示例路1号");
                    // The address text and coordinates are constants; longitude goes in the X
                    // field and latitude in the Y field.
                    jsonParams.put("longitudeX", 116.3975);
                    jsonParams.put("latitudeY", 39.9007);


                    // 当前时间加3小时10分钟
                    // 获取当前时间
                    LocalDateTime currentTime = LocalDateTime.now();

// 加3小时
                    Calendar calendar = Calendar.getInstance();
                    // The Calendar starts at the current device time and add rolls the date over
                    // midnight. Example: 14:20 gives 17:30, kept; 16:00 gives 19:10, hour 19, so
                    // the next day at 10:00 is sent; 22:55 gives 02:05 next day, hour 2, which is
                    // below 19 and is kept.
                    calendar.add(Calendar.HOUR_OF_DAY, 3);

// 再加10分钟
                    calendar.add(Calendar.MINUTE, 10);

// 格式化为字符串（示例格式：2025-08-30 18:30）
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);


// 检查时间是否晚于19:00
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
// 如果时间不早于19:00，将其设置为第二天10:00
                    if (hour >= 19) { // 19:00 ( 7:00 PM )
                        // 将日期推到第二天
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        // 设置时间为第二天的10:00
                        calendar.set(Calendar.HOUR_OF_DAY, 10);
                        calendar.set(Calendar.MINUTE, 0);  // 确保分钟为0
                        calendar.set(Calendar.SECOND, 0);  // 确保秒为0
                    }
                    // Calendar.getInstance and SimpleDateFormat both use the device's default time
                    // zone, so the string is local time with minute precision; the zeroed seconds
                    // do not show in it.
                    String startTime = sdf.format(calendar.getTime());


                    jsonParams.put("serviceStartTime", startTime);

                    // 服务相关信息
                    jsonParams.put("serviceDuration", 1);
                    // Duration, price, city code and both flags are constants and do not vary with
                    // the chosen project.
                    jsonParams.put("orderPrice", 300);
                    jsonParams.put("cityCode", "110000"); // 北京的code

                    // 其他可选参数
                    jsonParams.put("adjustFlag", 1);
                    jsonParams.put("matchmakingEnabled", 1); // 开启系统匹配

                    // 4. 将 JSON 对象转换为字符串
                    String jsonParamString = jsonParams.toString();
                    // toString(2) pretty-prints only for the log; the body sent is the compact
                    // string built just above.
                    Log.i("FilterActivity", "最终提交JSON：\n" + jsonParams.toString(2)); // 添加日志


                    // 5. 创建 RequestBody
                    RequestBody requestBody1 = RequestBody.create(JSON, jsonParamString);

                    // 6. 构建 Request
                    Request request = new Request.Builder()
                            .url(HttpUtil_Common.getBaseUrl() + "/user/placeAnOrder/buy1")
                            .post(requestBody1)
                            .addHeader("Accept", "*/*")
                            .addHeader("Authorization", token)
                            .addHeader("platform", "android")
                            .addHeader("Content-Type", "application/json")

                            .build();

                    // 7. 发起异步请求
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp runs callbacks on a background thread, so the toast must be
                            // posted through runOnUiThread.
                            runOnUiThread(() -> Toast.makeText(ProjectDetails.this, "网络请求失败", Toast.LENGTH_LONG).show());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read here on the background thread, because string()
                            // blocks for the whole body and can consume it only once; only the
                            // text is passed into the UI lambda.
                            final String responseBody = response.body().string();

                            // 切换到UI线程处理结果
                            runOnUiThread(() -> {
                                // A non-2xx status is dropped without any message to the user.
                                if (response.isSuccessful()) {
                                    Log.i("上传结果", responseBody);
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        // org.json's getString turns a JSON null into the text
                                        // "null", which selects the failure branch; an object
                                        // comes back as its JSON text and is parsed again below. A
                                        // missing "data" or "msg" key throws and ends in the catch
                                        // below.
                                        String data = jsonObject.getString("data");
                                        if (data.equals("null")) {
                                            //失败

                                            String msg = jsonObject.getString("msg");
                                            Toast.makeText(ProjectDetails.this, msg, Toast.LENGTH_LONG).show();

                                        } else {
                                            //成功
                                            JSONObject dataObject = new JSONObject(data);
                                            String path = dataObject.getString("path");

                                            // commit writes the path synchronously before the list
                                            // is built, so the stored "pathpay" value is on disk
                                            // by the time this block ends.
                                            SharedPreferences preferences = getSharedPreferences("filter", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("pathpay", path);
                                            editor.commit();

                                            mData_SubscribeList = new LinkedList<Subscribe>();

                                            Subscribe subscribe = new Subscribe();
                                            subscribe.setSubscrible_id("wyyxd");

                                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
                                            Date now = new Date();
                                            String timeStr = sdf1.format(now);
                                            SimpleDateFormat sdf11 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                                            subscribe.setSubscrible_time(sdf11.format(new Date()));
                                            // The id is "xk", then a 12-digit yyyyMMddHHmm stamp,
                                            // then a random value below 100000000 zero-padded to 8
                                            // digits, 22 characters in all; for example, a random
                                            // value of 4521 is padded to "00004521". Two orders in
                                            // the same minute differ only in that random part.
                                            subscribe.setPro_id("xk" + timeStr + String.format("%08d", new Random().nextInt(100000000)));

                                            // UserNumber and UserName come from the bundle read in
                                            // onCreate, not from the server reply.
                                            subscribe.setXiangmuhuodong(userNumber);
                                            subscribe.setProName(userName);

                                            mData_SubscribeList.add(subscribe);
                                            // The application context is passed, and the list is
                                            // stored under the key "user_list".
                                            SpListUtil.saveList(getApplication(), "user_list", mData_SubscribeList);
                                        }

                                    } catch (Exception e) {
                                        // Any parse failure is only printed; the user sees no
                                        // message in that case.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    // Only JSON assembly errors are logged here. Network failures are shown by
                    // onFailure above.
                    Log.e("FilterActivity", "JSON组装异常: " + e.getMessage());
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // The same login prompt appears when the stored project id is not numeric,
                    // since both parseInt calls share this handler.
                    Toast.makeText(ProjectDetails.this, "请先登录", Toast.LENGTH_LONG).show();
                }

                });

            });

        }catch (Exception e){
        }





        // Starts BranchJ with no extras; this activity is not finished, so it stays on the back
        // stack beneath it.
        fanhui_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bundle bundle = new Bundle();

                Intent intent=new Intent(ProjectDetails.this,BranchJ.class);


                startActivity(intent);
                overridePendingTransition(0, 0); // 关闭动画

            }
        });

        // The bundle is read again here; a missing extra ends the block silently. The name label
        // is set before the SelectId checks, so a missing SelectId leaves the name set but the
        // description at its layout value.
        try{

            Bundle bundle = getIntent().getBundleExtra("Message");
            String selectID = bundle.getString("SelectId");
            String userName = bundle.getString("UserName");
            String userNumber = bundle.getString("UserNumber");
            project_name.setText("项目名称:"+userName);

            // Only the ids "0" to "3" have descriptions; any other value leaves the description
            // text as the layout defines it.
            if(selectID.equals("0")){
                xianshineirong.setText("项目详情:通过互联网和智能设备进行的歌唱娱乐活动。它打破了传统KTV在时间和空间上的限制，让你足不出户，就能随时与朋友合唱。让兴趣爱好相同的人成为即时的听众和玩伴，通过连麦合唱、互评、聊天，将独唱变成热闹的“二人专场”，有效对抗孤独，获得陪伴感。音乐本身就是最好的“破冰器”。约K歌搭子，从选歌、点评到闲聊，自然产生源源不断的共同话题，让社交在轻松的氛围中推进，尤其适合内向者。");
            }
            if(selectID.equals("1")){


                xianshineirong.setText("项目详情:约一场云端饭局（云吃饭），共享一段有陪伴感的用餐时光。它与线下聚餐和独自吃饭相比，有独特的优点和明确的目的。彻底打破距离限制，与身处全球任何地方的亲友“共坐一桌”。无需通勤、预约餐厅，也免去了餐后收拾的麻烦。将机械的“独自进食”转变为有互动、有回应的共享体验。视频中的实时交谈、表情分享，能提供远超文字和语音的情感温度");

            }
            if(selectID.equals("2")){

                xianshineirong.setText("项目详情:电竞开黑不孤单，靠谱搭子在线蹲！语音连麦氛围拉满，不仅能组队闯关，还能唠嗑侃游戏。告别单人排位的孤独与翻车！");

            }
            if(selectID.equals("3")){

                xianshineirong.setText("项目详情:随时随地开启沉浸式推理 —— 手机 / 电脑一键匹配，无需奔波线下门店，碎片化时间也能组队开本。海量剧本库实时更新，古风、硬核、情感、欢乐等类型全覆盖，AI 法官精准控场，避免线下 DM 水平参差，新手也能轻松入门。");

            }



        }catch (Exception e){
        }




    }
    /**
     * Shows the project confirmation dialog with the name saved in onCreate and the fixed values
     * 1.0 and 0.2. Only its confirm acts: it runs onConfirm, which posts the order.
     */
    public void showCancelDialog1(Runnable onConfirm) {

            new CancelProjectDetailsDialog(this)
                    .setOrderData("项目:"+initUserName,1.0,0.2)
                    .setOnClickListener(new CancelProjectDetailsDialog.OnDialogClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(String orderId) {
                            // The orderId the dialog passes is ignored; the runnable reads its
                            // login and project inputs from the preferences at the moment it runs.
                            onConfirm.run();
                        }


                        @Override
                        public void onRuleClick() {
                        }
                    })
                    .show();
    }
    /**
     * Shows the cancel dialog with the given prompt, the refund amount and the fixed 0.2; its
     * confirm posts OrderID as a form field to the order cancel endpoint.
     */
    private void showCancelDialog(String refundPrompt,Double refundAmount,String OrderID) {
        // 使用自定义对话框
        new CancelOrderDialog(this)
                .setOrderData(refundPrompt,refundAmount,0.2)
                .setOnClickListener(new CancelOrderDialog.OnDialogClickListener() {
                    @Override
                    public void onCancel() {
                        // Unlike showCancelDialog1, cancelling here shows a short "已取消" toast.
                        Toast.makeText(ProjectDetails.this,"已取消",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConfirm(String orderId) {
                        // 设置POST请求
                        SharedPreferences pre =  getSharedPreferences("mltest", MODE_PRIVATE);
                        String id = pre.getString("id","id");
                        String token = pre.getString("token","token");
                        // 1. 定义 MediaType
                        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                        // 2. 创建 OkHttpClient
                        OkHttpClient client = new OkHttpClient();
                        Log.i("取消订单",OrderID);
                        // 5. 创建 RequestBody
                        RequestBody requestBody1 = new FormBody.Builder()
                                .add("orderId", OrderID)
                                .build();
                        // 6. 构建 Request
                        Request request = new Request.Builder()
                                .url(HttpUtil_Common.getBaseUrl() + "/order/cancel")
                                .post(requestBody1)
                                .addHeader("Accept", "*/*")
                                .addHeader("Authorization", token)
                                .addHeader("platform", "android")
                                .addHeader("Content-Type", "application/json")
                                .build();
                        // 7. 发起异步请求
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // As with the order call, the failure toast is posted back to the
                                // UI thread.
                                runOnUiThread(() -> Toast.makeText(ProjectDetails.this, "网络请求失败", Toast.LENGTH_LONG).show());

                            }



                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // As in the order request, the body is read off the UI thread, and
                                // a non-2xx response is dropped without notice.
                                final String responseBody = response.body().string();

                                // 切换到UI线程处理结果
                                runOnUiThread(() -> {
                                    if (response.isSuccessful()) {
                                        // A successful cancel is only logged; nothing on screen
                                        // changes.
                                        Log.i("取消订单",responseBody);
                                    }
                                });
                            }
                        });
                    }



                    // The rule link does nothing in this dialog.
                    @Override
                    public void onRuleClick() {
                    }
                })
                .show();
    }
}
