/*
 * Shows an order-detail screen with a Baidu map, an order confirmation dialog, and a background
 * request for the stored order's details. onCreate agrees to the map SDK privacy terms and
 * initializes the SDK before inflating the layout, because the layout holds the MapView. It then
 * centers the map, opens an OrderQueryDialog filled with fixed sample values, and posts the saved
 * order id to the order detail endpoint. The OkHttp response body is only logged, on the UI
 * thread. The map view's resume, pause and destroy calls follow the activity's lifecycle, so
 * mMapView must already be set in onCreate when those callbacks run.
 */
package com.dalvivo.user;

import com.dalvivo.user.comm.HttpUtil_Common;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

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

public class OrderDetails extends AppCompatActivity {

    // 地图相关：定义 MapView 和 BaiduMap 变量
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. 百度地图 SDK 隐私合规（必须：在使用地图前调用）
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        // 2. 初始化百度地图 SDK
        SDKInitializer.initialize(getApplicationContext());
        // 3. 关联布局
        setContentView(R.layout.activity_order_details);

        // 4. 绑定地图控件
        mMapView = findViewById(R.id.bmapView_order_details);
        // 5. 获取地图控制器
         mBaiduMap = mMapView.getMap();
        // Turns on the location layer. The zoom and scale widgets are hidden, so the map shows no
        // built-in controls.
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        // 6. 设置地图默认中心点和层级
        double centerLat = 39.542700;
        double centerLng = 116.231700;
        // The center and zoom level 14 are constants, so the map opens on the same point whatever
        // order is shown.
        LatLng center = new LatLng(centerLat, centerLng);
        MapStatus mapStatus = new MapStatus.Builder()
                .target(center)
                .zoom(14.0f) // 层级
                .build();
        MapStatusUpdate mapStatusUpdate =
                MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // The dialog opens before the request is sent, and its text comes from the fixed values in
        // showOrderConfirmDialog rather than from the server reply. The string argument is not
        // read.
        showOrderConfirmDialog("");
        initOrder_center();


    }
    /**
     * 用户订单中心数据
     */
    private void initOrder_center() {
        JSONObject jsonObject = new JSONObject();

      // Both values come from private SharedPreferences. If nothing was saved, the literal default
      // "token" is sent as the Authorization header, and "orderId" is sent as the order id.
      String token = getSharedPreferences("mltest", MODE_PRIVATE).getString("token", "token");
                try {
                    jsonObject.put("orderId", getSharedPreferences("mlorderdetails", MODE_PRIVATE).getString("orderId", "orderId")); // 存储String（新值覆盖旧值）
                    String resultJson = jsonObject.toString();
            System.out.println("最终提交JSON：\n" + resultJson);
                    // The body is the one-field JSON object built above, for example
                    // {"orderId":"123"}, sent as UTF-8.
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                    Request request = new Request.Builder()
                    .url(HttpUtil_Common.getBaseUrl() + "/order/orderInfoDetail")
                    .post(body)
                    .addHeader("Accept","*/*")
                    .addHeader("Authorization", token)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();
                    Call call = client.newCall(request);
                    // enqueue returns at once and runs the call on an OkHttp worker thread. Both
                    // callbacks also run there, which is why onResponse moves its work to the UI
                    // thread.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("打印数据:", "请求失败: " + e.getMessage());
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // string() reads the whole body and closes it, so the body can be read
                            // only once. It is read here, off the main thread, before the text is
                            // handed to the UI thread.
                            final String responseText = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("打印数据:",  responseText);
                                }
                            });
                        }
                    });
                } catch ( JSONException e) {
                    // If put throws, the stack trace is printed and no request is sent.
                    e.printStackTrace();
                }
            }


    /**
     * 显示订单确认弹窗
     */
    private void showOrderConfirmDialog(String PathPay) {
        // Order data and listeners must be set before show(), because the dialog reads orderData
        // in its onCreate, which runs on the first show.
        OrderQueryDialog dialog = new OrderQueryDialog(this);

        // 设置订单数据
        OrderData orderData = new OrderData();
        orderData.setOrderAmount("200.00");
        orderData.setServiceType("就餐搭子");
        orderData.setServiceLocation("哈基西餐厅（西单店）");
        orderData.setStartTime("2025-10-11 10:10");
        orderData.setOrderTime("2025-9-21 17:35:26");
        orderData.setDuration(2);
        orderData.setGender("女");
        orderData.setAgeRange("19-22");
        orderData.setHeightRange("165-170");
        orderData.setWeightRange("49-55");
        orderData.setPeopleCount(2);
        orderData.setInterest("美食家");

        // Passes the reference to the dialog. Its text is built once, when the dialog is first
        // shown.
        dialog.setOrderData(orderData);

        // 立即支付按钮点击
        dialog.setOnPayClickListener(() -> {
        });

        // 取消订单按钮点击
        dialog.setOnCancelClickListener(() -> {
            // Only shows the toast. The dialog's cancel button dismisses the dialog itself after
            // this runs.
            Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view. mMapView is non-null here because onCreate
        // always runs before onResume.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the map releases its resources last. The view is not
        // used after this.
        mMapView.onDestroy();
    }
}
