/*
 * Shows one order's details next to a Baidu map of nearby users, and lets the user share the trip.
 * onCreate sets up the map and a single-fix LocationClient, then asks for location permission; the
 * client is started either right away or from onRequestPermissionsResult. Each location fix moves
 * the "my location" dot, recenters the map on the first fix, and queries nearby users whose
 * avatars become markers. In parallel, initOrder_center posts the orderId stored in
 * "mlorderdetails", with the token from "mltest", and fills the views. It also stores userId,
 * orderId and address in fields that initTripSharing reads when the share button is pressed.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.R;
import com.dalvivo.user.comm.DataItem;
import com.dalvivo.user.comm.HttpUtils;
import com.dalvivo.user.comm.ResponseBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDetailsProjectDetails extends AppCompatActivity {
    private MapView mapView = null;
    private BaiduMap mBaiduMap;
    public LocationClient mLocationClient;
    /**
     * Stays true until the first fix recenters the map; later fixes only move the dot and repeat
     * the nearby-user query.
     */
    private boolean isFirstLocate = true;
    private TextView TextView_Dizhi;
    private ImageView iv_avatar;  // 头像，点击跳转陪玩详情
    /**
     * Replaced with a new Bundle for every marker, so markers never share one extra-info object.
     */
    private Bundle bundle;
    private TextView currentTipView;
    /**
     * Latest fix coordinates; 0 until the first location callback, and used to build the
     * nearby-user query string.
     */
    private double currentLat = 0;
    private double currentLng = 0;
    private TextView lastTip = null;

    /**
     * Filled on the UI thread from the order-detail response; they stay empty until then, and
     * initTripSharing detects that when parsing InitUserId fails.
     */
    private String InitUserId = "";
    private String InitorderId = "";
    private String InitServiceAddress = "";

    private Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The privacy flags are set before the SDK is initialized and before the LocationClient
        // below is built; keep this order if these calls move.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        // BD09LL matches the "bd09ll" coordinates requested in initLocationOption, so fixes go to
        // the map without conversion.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        LocationClient.setAgreePrivacy(true); // 关键方法

        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.activity_query_details_project_details);

        iv_avatar = findViewById(R.id.iv_avatar);
        mapView = findViewById(R.id.map_view_new);
        btn_share = findViewById(R.id.btn_share_querydetails);

        // 初始化地图
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        //隐藏不需要的UI元素
        mapView.showZoomControls(false); // 隐藏默认缩放按钮
        mapView.showScaleControl(false); // 隐藏比例尺

        // Initial zoom only; the first location fix replaces it with zoom 14.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18f); // 设置初始缩放
        mBaiduMap.setMapStatus(msu);

        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false); // 禁用旋转手势
        uiSettings.setEnlargeCenterWithDoubleClickEnable(false); // 禁用双击放大

        // 初始化定位
        try {
            // The LocationClient constructor declares a checked exception, hence the try.
            mLocationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener and options are set before requestLocationPermission, because that call may
        // start the client immediately when permission is already held.
        mLocationClient.registerLocationListener(new MyLocationListener());
        initLocationOption();
        requestLocationPermission();

        // 设置Marker点击事件
        mBaiduMap.setOnMarkerClickListener(marker -> {
            Bundle extraInfo = marker.getExtraInfo();
            String nickName = extraInfo.getString("nickName");
            String userId = extraInfo.getString("userId");
            return true;
        });

        // The order-detail request runs independently of location and permission, so the text
        // fields can fill even if location is denied.
        initOrder_center();


        // 　跳转陪玩详情界面
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(QueryDetailsProjectDetails.this, ProjectDetails.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//取消动画
            }
        });

        // 点击分享调用行程分享接口
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing needs the fields saved by initOrder_center; pressed too early, it ends
                // in the "not loaded" toast.
                initTripSharing();
            }
        });

    }

    /**
     * Scan span 0 asks for one fix per start(), so the listener normally runs once per start, with
     * GPS allowed and no address lookup.
     */
    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0); // 单次定位
        option.setOpenGps(true);
        option.setIsNeedAddress(false);
        mLocationClient.setLocOption(option);
    }

    // 标记全部用户
    private void addAllUserMarker(List<DataItem> list) {
        mBaiduMap.clear();

        for (DataItem item : list) {
            // LatLng takes latitude first, so latitudeY goes before longitudeX.
            LatLng latLng = new LatLng(item.latitudeY, item.longitudeX);

            Glide.with(this)
                    .asBitmap()
                    .load(item.userHeadImg)
                    .override(100, 100) // 调整头像尺寸
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            MarkerOptions options = new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                    .anchor(0.5f, 1f);

                            Marker marker = (Marker) mBaiduMap.addOverlay(options);

                            // Nickname and userId travel with the marker and are read back in the
                            // marker click listener.
                            bundle = new Bundle();
                            bundle.putString("nickName", item.nickName);
                            bundle.putString("userId", item.userId);
                            marker.setExtraInfo(bundle);
                        }
                    });
        }
    }

    /**
     * Request code 100 must match the check in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            mLocationClient.start();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults, as when the dialog is dismissed, is treated like a denial and
            // only shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationClient.start();
            } else {
                Toast.makeText(this, "请开启定位权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 页面重新显示时，恢复地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面暂停时，暂停地图
        mapView.onPause();
    }
    /**
     * mapView.onDestroy() is called once, after the map is last used; mapView is nulled afterwards
     * so a late location callback sees null and returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }

        // 停止地图
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
    }

    /**
     * Rounds to the nearest pixel for positive values; for example, 16 dp at density 2.75 gives
     * 44.0 + 0.5 = 44.5, which truncates to 44.
     */
    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
    // 定位回调
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mapView != null) {
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();

                Log.i("经纬度数据显示", currentLat + "," + currentLng);

                // Accuracy is taken from the fix radius, so the dot reflects how precise this fix
                // is.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);

                // 首次定位时移动地图
                if (isFirstLocate) {
                    isFirstLocate = false;
                    LatLng currentLatLng = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder()
                                    .target(new LatLng(currentLat, currentLng))
                                    .zoom(14f) // 设置缩放级别
                                    .build()
                    );
                    mBaiduMap.setMapStatus(update);

                }

                System.out.println("返回结果：" + "https://www.service-host.example/player");
                // 调用接口
                HttpUtils.get(HttpUtil_Common.getBaseUrl() + "/userAddress/findNearUser?centerLng=" + currentLng + "&centerLat=" + currentLat + "&radiusMeters=500000", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Non-2xx responses are closed and otherwise ignored; the body is read on
                        // the OkHttp thread and only UI work is posted back to the main thread.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so this branch needs no
                            // explicit close.
                            String jsonData = response.body().string();
                            Log.d("OKHTTP", jsonData);
                            // Gson maps the reply into ResponseBean, whose data list holds one
                            // DataItem per nearby user.
                            ResponseBean responseBean = new Gson().fromJson(jsonData, ResponseBean.class);

                            runOnUiThread(() -> {
                                if (responseBean == null || responseBean.data == null) {
                                    return;
                                }
                                addAllUserMarker(responseBean.data);
                            });
                        } else {
                            response.close();
                        }
                    }
                });
            }
        }


    }

    /**
     * Posts {"orderId": value} with the stored token as Authorization and fills the detail views
     * from the reply. Network failures are ignored. A missing key throws JSONException, which
     * stops the filling at that field, so later views and the Init* fields stay unchanged.
     */
    private void initOrder_center() {
        JSONObject jsonOut = new JSONObject();
        try {
            SharedPreferences get = getSharedPreferences("mltest", Context.MODE_PRIVATE);
            final String tokenBack = get.getString("token", "token");//token

            SharedPreferences getOrderBack = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);
            // The orderId is sent as a JSON string here; for example, "12345" becomes
            // {"orderId":"12345"}, while initTripSharing sends it as a number.
            final String orderIdBack = getOrderBack.getString("orderId", "orderId");
            jsonOut.put("orderId", orderIdBack);//订单号ID

            //打印测试数据
            String jsonBodyTest = jsonOut.toString();
            System.out.println("最终提交JSON：\n" + jsonBodyTest);

            final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            RequestBody requestBody = RequestBody.create(JSON, jsonOut.toString());//要传入的参数的json

            Request request = new Request.Builder()

                    .url(HttpUtil_Common.getBaseUrl() + "/order/orderInfoDetail")

                    .post(requestBody)   // 发送json
                    .addHeader("Accept", "*/*")
                    .addHeader("Authorization", tokenBack)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();

            client.newCall(request).enqueue(new Callback() {  // 请求发送
                @Override
                public void onFailure(Call call, IOException e) {   // 请求失败时不做处理
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException { //服务器响应
                    // The body is read on the OkHttp thread; only the parsing and view updates are
                    // posted to the UI thread.
                    final String responseText = response.body().string();
                    Log.i("string", responseText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 获取data
                                JSONObject jsonObject_te = new JSONObject(responseText);
                                // "data" is read as text and parsed again; getString returns a
                                // nested object's JSON text, so this also works when data is an
                                // object.
                                final String data = jsonObject_te.getString("data");
                                // 再次将data解析
                                JSONObject jsonObject = new JSONObject(data);
                                String createTime = jsonObject.getString("createTime");//订单创建时间
                                Log.i("namename", createTime);
                                //将接的数据 赋给 这个TextView
                                String orderNo = jsonObject.getString("orderNo");
                                TextView tv_order_id = findViewById(R.id.tv_order_id);
                                tv_order_id.setText(orderNo);
                                // 项目陪玩
                                String projectName = jsonObject.getString("projectName");
                                ((TextView) findViewById(R.id.tv_service_type)).setText(projectName);
                                // 服务位置
                                String serviceAddress = jsonObject.getString("serviceAddress");
                                ((TextView) findViewById(R.id.tv_location)).setText(serviceAddress);
                                // 开始时间
                                String serviceStartTime = jsonObject.getString("serviceStartTime"); //服务时间
                                ((TextView) findViewById(R.id.tv_start_time)).setText(serviceStartTime);
                                // 服务时长
                                String serviceDuration = jsonObject.getString("serviceDuration");
                                ((TextView) findViewById(R.id.tv_duration)).setText(serviceDuration + "小时");


                                // 计费价格 实际支付
                                String orderAmount = jsonObject.getString("orderAmount");
                                ((TextView) findViewById(R.id.tv_actual_amount)).setText("¥"+orderAmount);
                                // 计费价格 原价
                                String originalOrderAmount = jsonObject.getString("originalOrderAmount");
                                TextView tv_order_amount= findViewById(R.id.tv_order_amount);
                                tv_order_amount.setText(originalOrderAmount);
                                // 保存订单信息，分享行程时用到
                                InitUserId = jsonObject.getString("userId");
                                InitorderId = jsonObject.getString("orderId");
                                InitServiceAddress = jsonObject.getString("serviceAddress");

                                //订单时间
                                String payTime = jsonObject.getString("payTime");
                                TextView tv_order_time = findViewById(R.id.tv_order_time);
                                tv_order_time.setText(payTime);

                                // playWithInfo is unpacked with the same two-step
                                // string-then-parse approach as data.
                                String playWithInfoString = jsonObject.getString("playWithInfo");
                                JSONObject playWithInfo = new JSONObject(playWithInfoString);
                                // 基础信息
                                // 年龄
                                String age = playWithInfo.getString("age");
                                ((TextView) findViewById(R.id.tv_age)).setText(age+"岁");
                                // 身高
                                String height = playWithInfo.getString("height");
                                ((TextView) findViewById(R.id.tv_height)).setText(height+"CM");
                                // 体重
                                String weight = playWithInfo.getString("weight");
                                ((TextView) findViewById(R.id.tv_weight)).setText(weight+"KG");

                                // 头像
                                ImageView imageView = findViewById(R.id.iv_avatar);
                                String headImageUrl = playWithInfo.getString("headImageUrl");
                                // Loads the avatar URL into the same iv_avatar that opens
                                // ProjectDetails when tapped.
                                Glide.with(QueryDetailsProjectDetails.this).load(headImageUrl).into(imageView);

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享行程
    private void initTripSharing() {
        JSONObject jsonOut = new JSONObject();
        try {
            SharedPreferences get = getSharedPreferences("mltest", Context.MODE_PRIVATE);
            final String tokenBack = get.getString("token", "token");//token

            SharedPreferences getOrderBack = getSharedPreferences("mlorderdetails", Context.MODE_PRIVATE);

            // orderidback
            String orderIdBack = getOrderBack.getString("orderId","orderId");
            // orderId and userId are sent as JSON numbers; a non-numeric value (including the
            // "orderId" fallback or an empty InitUserId before order details load) throws
            // NumberFormatException, caught below with a message.
            double orderBack = Double.parseDouble(orderIdBack);

            jsonOut.put("orderId", orderBack);//订单号ID


            // 用户ID
            double userIdNumber = Double.parseDouble(InitUserId);
            jsonOut.put("userId", userIdNumber);
            jsonOut.put("shareType", 1); // 固定分享类型
            jsonOut.put("locationInfo", InitServiceAddress); //服务地点


            //打印测试数据
            String jsonBodyTest = jsonOut.toString();
            System.out.println("最终提交JSON：\n" + jsonBodyTest);

            final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            RequestBody requestBody = RequestBody.create(JSON, jsonOut.toString());//要传入的参数的json

            Request request = new Request.Builder()

                    .url(HttpUtil_Common.getBaseUrl() + "/tripShare/add")

                    .post(requestBody)   // 发送json
                    .addHeader("Accept", "*/*")
                    .addHeader("Authorization", tokenBack)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();

            client.newCall(request).enqueue(new Callback() {  // 请求发送
                @Override
                public void onFailure(Call call, IOException e) {   // 请求失败时提示
                    // onFailure runs on an OkHttp thread, so the toast is posted to the UI thread.
                    runOnUiThread(() -> Toast.makeText(QueryDetailsProjectDetails.this, "分享失败", Toast.LENGTH_LONG).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException { //服务器响应
                    final String responseText = response.body().string();
                    Log.i("string", responseText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 获取code
                                JSONObject jsonObject_te = new JSONObject(responseText);
                                final String code = jsonObject_te.getString("code");
                                // Only code "200" produces feedback here; other codes show nothing
                                // to the user, network failures are shown by onFailure.
                                if (code.equals("200")){
                                    Toast.makeText(QueryDetailsProjectDetails.this, "分享成功!", Toast.LENGTH_LONG).show();
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Toast.makeText(QueryDetailsProjectDetails.this, "订单详情未加载，无法分享", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A plain holder for a name, a tip and a projectId, with public fields and no validation.
     */
    public static class ItemBean {
        public String name;
        public String tip;
        public String projectId;

        public ItemBean(String name, String tip, String projectId) {
            this.name = name;
            this.tip = tip;
            this.projectId = projectId;
        }
    }
}
