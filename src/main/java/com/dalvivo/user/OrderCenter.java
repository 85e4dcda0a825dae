/*
 * Shows the signed-in user's orders, lets the user filter them by status, and starts refund-cancel
 * and re-payment flows for a single order. onCreate posts one request to /order/pageList for up to
 * 100 orders. An OkHttp thread receives the body and hands it to a single-thread executor, which
 * builds PageList objects. The result comes back on the UI thread to updateOrderList, which
 * replaces orderList and the adapter. Each status tab filters orderList in memory without a new
 * request. Every path that opens QueryDetails first writes the chosen order id to the
 * "mlorderdetails" preferences, which is how that screen receives it.
 */
package com.dalvivo.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.comm.AppointmentTimeDialog;
import com.dalvivo.user.comm.CancelOrderDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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

public class OrderCenter extends AppCompatActivity {
    /**
     * Read only by payDialog, both to register the WeChat API and as the app id passed to
     * createWXAPI.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Sent as the userName of the mini-program launch request built in payDialog.
     */
    private static final String MINI_PROGRAM_ORIGIN_ID = "YOUR_MINI_PROGRAM_ORIGIN_ID";
    /**
     * Created lazily on the first payment response that carries a path, then reused for later
     * payments in this activity instance.
     */
    private IWXAPI api;
    private ImageView iv_back;
    private TextView tvAll, tvWaitPay, tvWaitAccept, tvDoing, tvDone;
    /**
     * Filled by initView. resetAllTab and initTabListener loop over it, so both need initView to
     * have run first.
     */
    private TextView[] tabList;
    private String currentSelectType = "all";
    /**
     * The full list last parsed from the server; every tab filter reads it. updateOrderList
     * replaces the reference instead of changing the list, and it must stay a LinkedList because
     * each adapter construction casts it to one.
     */
    private List<PageList>  orderList=new LinkedList<>();
    /**
     * Replaced with a new adapter on every list change. No adapter is updated in place.
     */
    private PageList_Adapter pageList_adapter;
    private ListView order_center;
    private Context mContext;
    private static final String TAG = "GET请求";
    /**
     * Shared only by orderRefundMoney. The other requests each build their own OkHttpClient.
     */
    private OkHttpClient client = new OkHttpClient();
    // One parse thread; a parse job handed in after onDestroy's shutdown is dropped, not rejected.
    private ExecutorService executorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Passed into every adapter this activity creates, so row buttons behave the same under every
     * tab. Only action "1" (refund/cancel) and action "2" (pay again) do anything; any other
     * action value is ignored.
     */
    private PageList_Adapter.iPageList_Adapter rowActionListener = new PageList_Adapter.iPageList_Adapter() {
        @Override
        public void getPosition(String orderId, String flag,String action) {
            // Action "1" first fetches the refund quote. The cancel dialog only opens after that
            // GET succeeds.
            if (action.equals("1")) {
                orderRefundMoney(orderId);
            }

            if (action.equals("2")) {
                // The appointment dialog and the payment request start together. payDialog does
                // not wait for a time to be chosen, and the chosen time is not passed to it.
                showAppointmentDialog();
                payDialog(orderId);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center);
        // Kept so that adapters built inside Runnables and anonymous listeners get the activity as
        // their Context.
        mContext = this;
        order_center = findViewById(R.id.order_center);
        iv_back = findViewById(R.id.iv_back);
        // Starts MyActivity as a new screen with no transition animation. finish is not called, so
        // this activity stays on the back stack.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderCenter.this, MyActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
        // Must run before the next two calls, which read the tab fields and tabList it fills.
        initView();
        initTabListener();
        // A View keeps only one click listener, so the handlers set here replace those that
        // initTabListener has just attached to the same five tabs.
        initTabClick();
        // The filter tabs work on orderList, which stays empty until this first load
        // has been parsed and passed to updateOrderList.
        initOrder_center();
    }

    /**
     * 安全获取字符串（null返回空）
     */
    private String safeGetString(JSONObject jsonObject, String key) {
        // A missing key and a JSON null both give "", so callers cannot tell an absent field from
        // an empty one.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return "";
        }
        try {
            // Android's org.json getString turns non-string values into text, so a numeric
            // orderStatus of 0 arrives as "0", matching the filter comparisons. A nested object
            // comes back as its JSON text, which is why the callers parse it again.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * 异步解析列表数据
     *
     * @param jsonStr   接口返回的JSON字符串
     * @param listener  解析完成回调
     */
    private void parseJsonInBackground(final String jsonStr, final OnParseCompleteListener listener) {
        // A single worker with an unbounded queue means parse jobs run one at a time, in arrival
        // order. The early returns, the normal end and the JSONException path each post onComplete
        // to the UI thread.
        executorService.execute(() -> {
            List<PageList> pageList = new LinkedList<>();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // For a body such as {"data":{"records":[...]}}, dataStr becomes the text
                // {"records":[...]}, which is parsed again on the next step.
                String dataStr = safeGetString(jsonObject, "data");
                // A missing or null "data" still completes with an empty list, so updateOrderList
                // clears whatever was on screen.
                if (dataStr.isEmpty()) {
                    // 回调到主线程
                    runOnUiThread(() -> listener.onComplete(pageList));
                    return;
                }

                JSONObject dataJson = new JSONObject(dataStr);
                String recordsStr = safeGetString(dataJson, "records");
                if (recordsStr.isEmpty()) {
                    runOnUiThread(() -> listener.onComplete(pageList));
                    return;
                }

                JSONArray rootArr = new JSONArray(recordsStr);
                for (int i = 0; i < rootArr.length(); i++) {
                    // optJSONObject returns null for elements that are not objects, such as
                    // numbers or nulls in the array. Those elements are skipped instead of failing
                    // the whole parse.
                    JSONObject orderJson = rootArr.optJSONObject(i);
                    if (orderJson == null) {
                        continue;
                    }

                    // Every field is stored as text, and a missing key becomes "". getOrderStatus
                    // is therefore never null for parsed orders, which the tab filters depend on
                    // when they call equals.
                    PageList order = new PageList();
                    // 基础字段赋值
                    order.setDeleteFlag(safeGetString(orderJson, "deleteFlag"));
                    order.setCreateTime(safeGetString(orderJson, "createTime"));
                    order.setCreateUserId(safeGetString(orderJson, "createUserId"));
                    order.setCreateUserName(safeGetString(orderJson, "createUserName"));
                    order.setUpdateTime(safeGetString(orderJson, "updateTime"));
                    order.setUpdateUserId(safeGetString(orderJson, "updateUserId"));
                    order.setUpdateUserName(safeGetString(orderJson, "updateUserName"));

                    // 业务字段赋值
                    order.setId(safeGetString(orderJson, "id"));
                    order.setOrderId(safeGetString(orderJson, "orderId"));
                    order.setOrderNo(safeGetString(orderJson, "orderNo"));
                    order.setRobotAcceptFlag(safeGetString(orderJson, "robotAcceptFlag"));
                    order.setRobotUserId(safeGetString(orderJson, "robotUserId"));
                    order.setPlayWithUserId(safeGetString(orderJson, "playWithUserId"));
                    order.setUserId(safeGetString(orderJson, "userId"));
                    order.setType(safeGetString(orderJson, "type"));
                    order.setSourceType(safeGetString(orderJson, "sourceType"));
                    order.setPlayWithFilterCondition(safeGetString(orderJson, "playWithFilterCondition"));
                    order.setProjectId(safeGetString(orderJson, "projectId"));
                    order.setProjectName(safeGetString(orderJson, "projectName"));
                    order.setServiceAddress(safeGetString(orderJson, "serviceAddress"));
                    order.setServiceAddressLatitude(safeGetString(orderJson, "serviceAddressLatitude"));
                    order.setServiceAddressLongitude(safeGetString(orderJson, "serviceAddressLongitude"));
                    order.setServiceStartTime(safeGetString(orderJson, "serviceStartTime"));
                    order.setServiceEndTime(safeGetString(orderJson, "serviceEndTime"));
                    order.setServiceDuration(safeGetString(orderJson, "serviceDuration"));
                    order.setOrderAmount(safeGetString(orderJson, "orderAmount"));
                    order.setOriginalOrderAmount(safeGetString(orderJson, "originalOrderAmount"));
                    order.setPayAmount(safeGetString(orderJson, "payAmount"));
                    order.setCommissionRate(safeGetString(orderJson, "commissionRate"));
                    order.setCommissionAmount(safeGetString(orderJson, "commissionAmount"));
                    order.setOriginalPayAmount(safeGetString(orderJson, "originalPayAmount"));
                    order.setRefundAmount(safeGetString(orderJson, "refundAmount"));
                    order.setDifferenceAmount(safeGetString(orderJson, "differenceAmount"));
                    order.setPayTime(safeGetString(orderJson, "payTime"));
                    order.setUserOrderPrice(safeGetString(orderJson, "userOrderPrice"));
                    order.setCancelTime(safeGetString(orderJson, "cancelTime"));
                    order.setCancelReason(safeGetString(orderJson, "cancelReason"));
                    order.setCancelBy(safeGetString(orderJson, "cancelBy"));
                    order.setOrderStatus(safeGetString(orderJson, "orderStatus"));
                    order.setSignInTime(safeGetString(orderJson, "signInTime"));
                    order.setComplaintLockedOrderFlag(safeGetString(orderJson, "complaintLockedOrderFlag"));
                    order.setConfirmFlag(safeGetString(orderJson, "confirmFlag"));
                    order.setRatingStatus(safeGetString(orderJson, "ratingStatus"));
                    order.setPlayWithInfo(safeGetString(orderJson, "playWithInfo"));

                    // Orders keep the server's array order, and the adapter and click positions
                    // follow that order.
                    pageList.add(order);
                }

                // 解析完成，回调主线程
                runOnUiThread(() -> listener.onComplete(pageList));
            } catch (JSONException e) {
                // JSONException can only come from parsing the body, "data" or "records", because
                // safeGetString catches its own errors inside the loop. So pageList is still empty
                // when this path completes.
                e.printStackTrace();
                runOnUiThread(() -> listener.onComplete(pageList));
            }
        });
    }


    /**
     * 统一列表刷新方法
     */
    private void updateOrderList(List<PageList> newList) {
        // Copies into a fresh LinkedList. The cast on the next line and those in the tab methods
        // rely on orderList being a LinkedList.
        orderList = new LinkedList<>(newList);
        pageList_adapter = new PageList_Adapter((LinkedList<PageList>) orderList, mContext, rowActionListener);
        // Safe to touch the ListView here because this method is only reached through onComplete,
        // which runs via runOnUiThread.
        order_center.setAdapter(pageList_adapter);
        // 全订单列表项点击
        order_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Reads from orderList, which holds the full list. The row position
                // therefore matches only while the "all" data is the list being shown.
                editor.putString("orderId", orderList.get(position).getOrderId());
                // commit writes synchronously, so the id is stored before QueryDetails starts and
                // reads it.
                editor.commit();
                Intent intent = new Intent(OrderCenter.this, QueryDetails.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }


    private void initOrder_center() {

// 构建要发送的JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            // 从SharedPreferences获取用户信息
            SharedPreferences prefs = getSharedPreferences("mltest", Context.MODE_PRIVATE);
            // When nothing is stored, the defaults are "id" and "token". Integer.parseInt("id")
            // then throws NumberFormatException, the catch at the bottom takes it, no request is
            // sent, and the list stays empty.
            String userId = prefs.getString("id", "id");
            String token = prefs.getString("token", "token");
            // 添加固定参数
            jsonObject.put("userId", Integer.parseInt(userId));
            // Only the first 100 orders are requested, so every tab filters within that set.
            jsonObject.put("size", 100);
            String jsonData = jsonObject.toString();
            // 输出最终的JSON数据
            System.out.println("最终提交JSON：\n" + jsonData);
            MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
            // This local client shadows the field, so each load builds a new OkHttpClient.
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(HttpUtil_Common.getBaseUrl() + "/order/pageList")
                    .post(requestBody)
                    .addHeader("Accept", "*/*")
                    .addHeader("Authorization", token)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's callback thread. The response code is not
                    // checked, so an error body is also parsed and usually yields an empty list.
                    String res = response.body().string();
                    // 2. 后台解析（核心：耗时操作脱离UI线程）
                    parseJsonInBackground(res, new OnParseCompleteListener() {
                        @Override
                        public void onComplete(List<PageList> resultList) {
                            // 3. 解析完成
                            updateOrderList(resultList);
                        }
                    });
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only shows a toast; orderList and the adapter keep their
                    // previous contents.
                    runOnUiThread(() -> Toast.makeText(OrderCenter.this, "网络请求失败", Toast.LENGTH_SHORT).show());
                }
            });
        } catch (JSONException | NumberFormatException e) {
            // Covers the JSON building and the userId parse. The user sees no message here.
            e.printStackTrace();
        }
    }

    // 定义解析回调接口（用于后台解析完成后回调结果）
    private interface OnParseCompleteListener {
        void onComplete(List<PageList> result);
    }

    /**
     * Fetches the refund quote for one order with a GET that puts the order id in the query
     * string. A successful reply opens the cancel dialog.
     */
    private void orderRefundMoney(String orderID) {
        SharedPreferences sharedPreferences = getSharedPreferences("mltest", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        String userId = sharedPreferences.getString("id", "");

        // 构造URL
        String url = HttpUtil_Common.getBaseUrl() + "/order/orderRefundMoney?orderId=" + orderID;
        Log.i(TAG, "请求URL: " + url);

        // 构造Request（GET请求，添加标准Header）
        Request request = new Request.Builder()
                .url(url)
                .get() // 明确指定GET请求
                .addHeader("Accept", "*/*")
                .addHeader("Authorization", token)
                .addHeader("platform", "android")
                .build();

        // 执行异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败: " + e.getMessage());
                runOnUiThread(() -> Toast.makeText(OrderCenter.this, "网络请求失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "响应码: " + response.code());
                Log.i(TAG, "响应内容: " + res);

                // Only a 2xx response reaches parseRefundInfo. Any other code is shown as a toast,
                // for example "请求失败: 401".
                if (response.isSuccessful()) {
                    // Parsing moves to the UI thread because it ends in showing a dialog.
                    runOnUiThread(() -> {parseRefundInfo(res,orderID);});
                } else {
                    runOnUiThread(() -> Toast.makeText(OrderCenter.this, "请求失败: " + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    // 解析退款信息并显示取消弹窗
    private void parseRefundInfo(String jsonStr,String orderID) {
        try {
            JSONObject jsonResponse = new JSONObject(jsonStr);
            String dataStr = jsonResponse.getString("data");
            JSONObject dataJson = new JSONObject(dataStr);
            String refundPrompt=dataJson.getString("refundPrompt");
            String refundAmount=dataJson.getString("refundAmount");
            // A refundAmount of "12.5" becomes 12.5. Non-numeric text throws
            // NumberFormatException, which is caught below, and no dialog opens.
            showCancelDialog(refundPrompt,Double.parseDouble(refundAmount),orderID);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to pay again for an existing order. A returned "path" is stored and opened
     * as a WeChat mini program; a "data" of null shows the server's msg instead.
     */
    public void payDialog(String orderID) {
        // 创建JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferences prefs = getSharedPreferences("mltest", Context.MODE_PRIVATE);
            String userId = prefs.getString("id", "id");
            String token = prefs.getString("token", "token");

            jsonObject.put("payType", 5);
            jsonObject.put("userId", Integer.parseInt(userId));
            // The order id is sent as a JSON number. A non-numeric orderID throws here, and the
            // method ends in the catch without sending anything.
            jsonObject.put("orderId", Long.parseLong(orderID));


            // 从SharedPreferences获取已选项目
            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefsproject", Context.MODE_PRIVATE);
            // This parse runs before the request is built. A non-numeric stored selectID therefore
            // ends the method in the catch below, and no request is sent.
            int selectID = Integer.parseInt(sharedPreferences.getString("selectID", "1"));
            String selectName = sharedPreferences.getString("selectName", "");


            // toString(2) pretty-prints the JSON with two-space indents for the log. It can throw
            // JSONException, which the outer catch handles.
            Log.i("FilterActivity", "最终提交JSON：\n" + jsonObject.toString(2));
            MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(HttpUtil_Common.getBaseUrl() + "/user/placeAnOrder/againPayOtherChannels")
                    .post(requestBody)
                    .addHeader("Accept", "*/*")
                    .addHeader("Authorization", token)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    // All handling runs on the UI thread because it shows toasts and starts
                    // WeChat. A non-2xx response produces no message.
                    runOnUiThread(() -> {
                        if (response.isSuccessful()) {
                            Log.i("支付结果",res);
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                String dataStr = jsonObject.getString("data");
                                // For "data": null, Android's getString returns the text "null",
                                // and that text is what this comparison detects.
                                if (dataStr.equals("null")) {
                                    String msg = jsonObject.getString("msg");
                                    // 吐司：failed
                                    Toast.makeText(OrderCenter.this, msg, Toast.LENGTH_LONG).show();
                                } else {
                                    JSONObject dataJson = new JSONObject(dataStr);
                                    String path = dataJson.getString("path");

                                    // 使用 SharedPreferences
                                    SharedPreferences sharedPreferences = getSharedPreferences("filter", MODE_PRIVATE);
                                    // 存储数据
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // The path is stored under "pathpay" in the "filter"
                                    // preferences before the launch is attempted, so it is kept
                                    // even if the launch fails.
                                    editor.putString("pathpay", path);
                                    editor.commit(); // 或者使用 apply() 异步提交

                                    try {
                                        // 初始化微信SDK
                                        if (api == null) {
                                            api = WXAPIFactory.createWXAPI(OrderCenter.this, APP_ID, true);
                                            api.registerApp(APP_ID);
                                        }

                                        // 构建跳转请求
                                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                        req.userName = MINI_PROGRAM_ORIGIN_ID; // 小程序原始ID
                                        req.path = path;
                                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW; // 0-正式版 1-开发版 2-体验版

                                        // 发送请求
                                        boolean success = api.sendReq(req);
                                        if (success) {
                                            Toast.makeText(OrderCenter.this, "正在跳转到微信支付...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(OrderCenter.this, "微信跳转失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(OrderCenter.this, "跳转异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> Toast.makeText(OrderCenter.this, "网络请求失败", Toast.LENGTH_SHORT).show());
                }
            });
        } catch (JSONException | NumberFormatException e) {
            Log.e("FilterActivity", "JSON组装异常: " + e.getMessage());
            e.printStackTrace();
        }
    }


    // 3. 显示取消弹窗
    private void showCancelDialog(String contentStr,Double refundAmount,String OrderID) {
        CancelOrderDialog dialog = new CancelOrderDialog(this)
                .setOrderData(contentStr, refundAmount, 0.2)
                .setOnClickListener(new CancelOrderDialog.OnDialogClickListener() {
                    @Override
                    public void onConfirm(String orderId) {
                        SharedPreferences prefs = getSharedPreferences("mltest", Context.MODE_PRIVATE);
                        String userId = prefs.getString("id", "id");
                        String token = prefs.getString("token", "token");
                        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                        // Each confirmation builds a new OkHttpClient rather than using the shared
                        // field.
                        OkHttpClient client = new OkHttpClient();

                        Log.i("取消订单",OrderID);
                        FormBody formBody = new FormBody.Builder()
                                .add("orderId", OrderID)
                                .build();
                        // 6. 构建请求（POST + Body）
                        Request request = new Request.Builder()
                                .url(HttpUtil_Common.getBaseUrl() + "/order/cancel")
                                .post(formBody)
                                .addHeader("Accept", "*/*")
                                .addHeader("Authorization", token)
                                .addHeader("platform", "android")
                                .addHeader("Content-Type", "application/json")
                                .build();
                        // 异步请求（推荐）：不会阻塞当前线程，适合Android主线程
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //异步请求由于要走网络请求，必须处理在主线程里刷新
                                String res = response.body().string();
                                // A 2xx reply is only logged. Nothing on screen changes here, the
                                // list is not reloaded, and a non-2xx reply produces no message.
                                runOnUiThread(() -> {
                                    if (response.isSuccessful()) {
                                        Log.i("取消订单",res);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(() -> Toast.makeText(OrderCenter.this, "网络请求失败", Toast.LENGTH_SHORT).show());
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        // Closing the dialog without confirming sends no request.
                        Toast.makeText(OrderCenter.this, "已取消", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRuleClick() {

                    }
                });

        dialog.show();
    }


    // 显示预约时间对话框
    private void showAppointmentDialog() {
        // The chosen date, hour, minute and duration only reach the log. Nothing in this class
        // stores or sends them.
        new AppointmentTimeDialog(this)
                .setDefaultDuration(3)      // 默认选中3小时
                .setDefaultHour(20)         // 默认小时20时（8PM）
                .setDefaultMinute(30)       // 默认分钟30分
                .setDefaultDateIndex(2)     // 默认选中第3天
                .setOnTimeSelectedListener((date, hour, minute, duration) -> {
                    // 回调处理用户选择的时间
                    Log.d("TAG", "选中: " + date + " " + hour + ":" + minute + " 时长" + duration + "小时");
                })
                .show();
    }

    private void doCancelOrder(String orderId) {
        // 模拟取消请求
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("取消中...");
        progressDialog.show();
        // 模拟网络请求
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(OrderCenter.this, "订单已取消，退款金额¥240", Toast.LENGTH_LONG).show();
                finish();
            }
        }, 1500);
    }

    // ========== 2. 初始化控件（绑定布局） ==========
    private void initView() {
        // 绑定Tab控件
        tvAll = findViewById(R.id.tv_all);
        tvWaitPay = findViewById(R.id.tv_wait_pay);
        tvWaitAccept = findViewById(R.id.tv_wait_accept);
        tvDoing = findViewById(R.id.tv_doing);
        tvDone = findViewById(R.id.tv_done);

        // 把Tab放入数组，方便统一操作
        tabList = new TextView[]{tvAll, tvWaitPay, tvWaitAccept, tvDoing, tvDone};
    }

    // ========== 3. 初始化点击事件（切换分类） ==========
    private void initTabClick() {
        // 全部
        tvAll.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvAll);
            currentSelectType = "all";
            initOrder_center_all();
        });

        // 待付款
        tvWaitPay.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvWaitPay);
            currentSelectType = "wait_pay";
            initOrder_center_wait_pay();
        });

        // 待接单
        tvWaitAccept.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvWaitAccept);
            currentSelectType = "wait_accept";
            initOrder_center_wait_accept();
        });

        // 进行中
        tvDoing.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvDoing);
            currentSelectType = "doing";
            initOrder_center_doing();
        });

        // 已完成
        tvDone.setOnClickListener(v -> {
            resetAllTab();
            setSelectTab(tvDone);
            currentSelectType = "done";
            initOrder_center_done();
        });
    }
    /**
     * Keeps orders whose status is "0". An order with a missing status has "" and appears only
     * under the "all" tab.
     */
    private void initOrder_center_wait_pay() {
        List<PageList> filteredList = new LinkedList<>();
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).getOrderStatus().equals("0")) {
                filteredList.add(orderList.get(i));
            }
        }
        // Called from a click handler already on the UI thread, so runOnUiThread runs the Runnable
        // at once rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast holds because filteredList is always created as a LinkedList.
                pageList_adapter = new PageList_Adapter((LinkedList<PageList>) filteredList, mContext, rowActionListener);

                // This listener captures filteredList, so a tapped position maps to the filtered
                // row rather than to orderList.
                order_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SharedPreferences sharedPreferences = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("orderId", filteredList.get(position).getOrderId());
                        editor.commit();
                        Intent intent = new Intent(OrderCenter.this, QueryDetails.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                });
                order_center.setAdapter(pageList_adapter);
            }
        });
    }
    private void initOrder_center_wait_accept() {
        List<PageList> filteredList = new LinkedList<>();
        for (int i = 0; i < orderList.size(); i++) {
            // Keeps orders whose status is "1".
            if (orderList.get(i).getOrderStatus().equals("1")) {
                filteredList.add(orderList.get(i));
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageList_adapter = new PageList_Adapter((LinkedList<PageList>) filteredList, mContext, rowActionListener);

                order_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SharedPreferences sharedPreferences = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("orderId", filteredList.get(position).getOrderId());
                        editor.commit();
                        Intent intent = new Intent(OrderCenter.this, QueryDetails.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                });
                order_center.setAdapter(pageList_adapter);
            }
        });
    }
    private void initOrder_center_doing() {
        // 过滤条件
        List<PageList> filteredList = new LinkedList<>();
        for (int i = 0; i < orderList.size(); i++) {
            // Statuses "2", "3" and "4" are grouped into one tab; an order with status "3", for
            // example, appears here.
            if (orderList.get(i).getOrderStatus().equals("3") || orderList.get(i).getOrderStatus().equals("2") || orderList.get(i).getOrderStatus().equals("4")) {
                filteredList.add(orderList.get(i));
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageList_adapter = new PageList_Adapter((LinkedList<PageList>) filteredList, mContext, rowActionListener);
                // 订单号跳转历史详情页
                order_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 存储订单ID
                        SharedPreferences sharedPreferences = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("orderId", filteredList.get(position).getOrderId());
                        editor.commit();

                        Intent intent = new Intent(OrderCenter.this, QueryDetails.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                });
                order_center.setAdapter(pageList_adapter);
                // setAdapter has already bound the new list, so this call redraws the same data.
                pageList_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the full list again. It reuses orderList directly, which is a
     * LinkedList from updateOrderList.
     */
    private void initOrder_center_all() {
        // 全部

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the first load finishes, orderList is the empty LinkedList from its
                // initializer, so the cast holds and this tab shows nothing.
                pageList_adapter = new PageList_Adapter((LinkedList<PageList>) orderList, mContext, rowActionListener);
                // 订单号跳转历史详情页
                order_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 存储订单ID
                        SharedPreferences sharedPreferences = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("orderId", orderList.get(position).getOrderId());
                        editor.commit();

                        Intent intent = new Intent(OrderCenter.this, QueryDetails.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                });
                order_center.setAdapter(pageList_adapter);
                pageList_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The done tab keeps only status "5" (已完成).
     */
    private void initOrder_center_done() {
        // 过滤条件
        List<PageList> filteredList = new LinkedList<>();
        for (int i = 0; i < orderList.size(); i++) {
            // Together the tabs cover statuses "0" to "5". Any other value, or "", appears only
            // under "all".
            if (orderList.get(i).getOrderStatus().equals("5") ) {
                filteredList.add(orderList.get(i));
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageList_adapter = new PageList_Adapter((LinkedList<PageList>) filteredList, mContext, rowActionListener);
                // 订单号跳转历史详情页
                order_center.setAdapter(pageList_adapter);
                order_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 存储订单ID
                        SharedPreferences sharedPreferences = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("orderId", filteredList.get(position).getOrderId());
                        editor.commit();

                        Intent intent = new Intent(OrderCenter.this, QueryDetails.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                    }
                });
                pageList_adapter.notifyDataSetChanged();
            }
        });
    }



    // 重置所有Tab为未选中状态
    private void resetAllTab() {
        for (TextView tv : tabList) {
            // 0xFF333333 is an opaque ARGB dark grey. Passing null removes any selected-tab
            // background.
            tv.setTextColor(0xFF333333);
            tv.setBackground(null);
        }
    }

    // 设置选中Tab样式
    // ========== 4. 工具方法：Tab选中状态切换 ==========
    private void setSelectTab(TextView tv) {
        // 0xFFFF6688 is an opaque ARGB pink, set directly as an int, not read from resources.
        tv.setTextColor(0xFFFF6688);       // 选中文字颜色
        tv.setBackgroundResource(R.drawable.tab_selected_bg); // 选中背景
    }

    private void initTabListener() {
        // Loops over tabList, so this only works after initView has filled it.
        for (TextView tv : tabList) {
            tv.setOnClickListener(v -> {
                resetAllTab();
                // This color comes from resources, unlike the int literal used in setSelectTab.
                tv.setTextColor(getResources().getColor(R.color.colorAccentPink));
                tv.setBackgroundResource(R.drawable.tab_selected_bg);
            });
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down stops new parse jobs. A response that arrives after this has its parse
        // job dropped by the executor's DiscardPolicy.
        if (executorService != null && !executorService.isShutdown()) {
            // shutdown lets a parse job that is already queued finish. OkHttp calls still in
            // flight are not cancelled by this.
            executorService.shutdown();
        }
    }
}
