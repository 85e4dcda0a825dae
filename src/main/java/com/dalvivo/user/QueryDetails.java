/*
 * Shows a map with the device location, a radar drawn around a fixed point, and avatar markers for
 * nearby users from the server; on start it also requests the details of one order. onCreate
 * initializes the map SDK and starts a location client. Its listener, MyLocationListener, updates
 * the my-location layer and queries findNearUser on each fix. That response is parsed with Gson
 * and handed on the UI thread to addAllUserMarker. addAllUserMarker clears the map, redraws the
 * radar, and adds one marker per user once Glide has loaded that user's avatar. initOrder_center
 * posts the saved orderId and fills orderList, and the lifecycle overrides pass each state change
 * on to the MapView and release the radar and the location client.
 */
package com.dalvivo.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.dalvivo.user.comm.HttpUtil_Common;
import com.dalvivo.user.baiduapi.DidiRadarManager;
import com.dalvivo.user.comm.DataItem;
import com.dalvivo.user.comm.HttpUtils;
import com.dalvivo.user.comm.ResponseBean;

import java.io.IOException;
import java.util.LinkedList;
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

public class QueryDetails extends AppCompatActivity {

    //初始化地图、定位、定位中心图标
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    public LocationClient mLocationClient;
    private BitmapDescriptor mCenterIcon;
    private DidiRadarManager mRadarManager;
    private TextView tvStatus;
    /**
     * Lets only the first location fix move the camera.
     */
    private boolean isFirstLocate = true;
    /**
     * Stays at the fixed coordinates set in onCreate. The radar and user icon are drawn here, not
     * at the device location.
     */
    private LatLng centerPoint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent and initialize come before setContentView, because the layout contains the
        // MapView, which needs the SDK initialized.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        // Location consent is given before the LocationClient is built.
        LocationClient.setAgreePrivacy(true);
        setContentView(R.layout.activity_query_details);
        //初始化地图和控制器
        mMapView = findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        // Without this layer, the setMyLocationData calls in the listener would draw nothing.
        mBaiduMap.setMyLocationEnabled(true);

        // Hides the built-in zoom buttons and scale bar.
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        try {
            mLocationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //注册定位监听器
        mLocationClient.registerLocationListener(new MyLocationListener());
        //配置定位参数
        initLocationOption();
        // Started only after the listener is registered and the options are set, so the first
        // result uses those options and reaches the listener.
        mLocationClient.start();

        // Used as the icon of the my-location layer. FOLLOWING mode makes the map track each new
        // location data.
        mCenterIcon = BitmapDescriptorFactory.fromResource(R.drawable.xiaotubiao);
        //配置我的位置
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING,
                true,
                mCenterIcon
        );
        mBaiduMap.setMyLocationConfiguration(config);
        Double wei = 39.886364;
        Double jing = 116.323476;
        //初始化地图，设置缩放级别
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new com.baidu.mapapi.model.LatLng(wei, jing)).zoom(14).build()
        );
        // This zoom-14 view is replaced by the zoom-16 view on centerPoint a few lines below, and
        // later by the first fix.
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // The order request runs in the background and does not depend on the map setup around it.
        initOrder_center();

        centerPoint = new LatLng(39.886364, 116.323476);

        // 初始化地图定位
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centerPoint, 16));

        // 初始化雷达管理器
        mRadarManager = new DidiRadarManager(this, mBaiduMap);

        // 3. 初始化自定义图标
        mRadarManager.setUserLocation(centerPoint, R.drawable.maotou); // 设置用户头像图标
        // The radar manager is created after mBaiduMap exists and draws around centerPoint.
        // addAllUserMarker redraws this same pair after each clear.
        mRadarManager.addScanRadar(centerPoint);
    }

    /**
     * Called by the location client with each fix. It feeds the my-location layer, moves the
     * camera once, and triggers the nearby-user query for every fix.
     */
    public class MyLocationListener extends BDAbstractLocationListener{

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Skips empty results and any fix that arrives without a map view.
            if (bdLocation == null || mMapView == null) return;
            Double wei = bdLocation.getLatitude();
            Double jing = bdLocation.getLongitude();
            Log.i("经纬度数据显示",wei + "," + jing);
            // getRadius supplies the accuracy circle, and the two coordinates place the dot.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            //第一次定位，自动移动到我的位置所在
            if(isFirstLocate) {
                isFirstLocate = false;
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // 修改地图缩放级别和位置
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder().target(new com.baidu.mapapi.model.LatLng(wei, jing)).zoom(14).build()
                );
                mBaiduMap.setMapStatus(mapStatusUpdate);
                Toast.makeText(QueryDetails.this,"已定位到我的位置"+wei,Toast.LENGTH_SHORT).show();
            }
            System.out.println("返回结果："+"https://api.playmate.example/player");
            // Runs on every fix, around the received location with a 500 km radius.
            HttpUtils.get(HttpUtil_Common.getBaseUrl() + "/userAddress/findNearUser" +
                    "?centerLng=" + jing + "&centerLat=" + wei + "&radiusMeters=500000", new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // On failure nothing is drawn, so markers from an earlier response stay on the
                    // map.
                    e.printStackTrace();
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx response only closes the body and leaves the map as it is.
                    if (response.isSuccessful()) {
                        // The body is read once here, on the network thread, before the result is
                        // posted to the UI thread.
                        String jsonData = response.body().string();
                        Log.d("OKHTTP", jsonData);
                        Gson gson = new Gson();
                        // data in ResponseBean holds the user list that becomes the markers.
                        ResponseBean responseBean = gson.fromJson(jsonData, ResponseBean.class);
                            // 切回主线程更新地图
                            runOnUiThread(() -> {
                                // Gson returns null for an empty body, and data may be missing
                                // from the JSON. An answer after the screen is gone is dropped.
                                if (!isDestroyed() && responseBean != null && responseBean.data != null) {
                                    // 2. 动态生成标签
                                    addAllUserMarker(responseBean.data);
                                }
                            });
                    } else {
                        response.close();
                    }
                }
            });
        }
        }

    /**
     * Must run before mLocationClient.start in onCreate. bd09ll returns coordinates in the map's
     * own system, so fixes and markers need no conversion, and setIsNeedAddress(false) leaves out
     * address lookup.
     */
    private void initLocationOption(){
        LocationClientOption option = new LocationClientOption();
        //使用高精准度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //定位结果为百度经纬度坐标系
        option.setCoorType("bd09ll");
        //设置每次定位时间间隔时间
        option.setScanSpan(0);
        //开启GPS定位
        option.setOpenGps(true);
        option.setIsNeedAddress(false);
        //将选项参数给定位客户端
        mLocationClient.setLocOption(option);
    }

    /**
     * Null until the order response arrives, then replaced by a fresh list each time.
     */
    private List<PageList> orderList = null;
    /**
     * Each marker gets a new Bundle, so this field only ever holds the last marker's bundle.
     */
    private Bundle bundle;
    //获取所有人的大头针
    private void addAllUserMarker(List<com.dalvivo.user.comm.DataItem> userList) {
        // Clears every overlay, including the radar and the location icon, then draws those two
        // again before the user markers.
        mBaiduMap.clear();
        // The radar is drawn back first, so user markers added after it sit on top.
        mRadarManager.setUserLocation(centerPoint, R.drawable.maotou);
        mRadarManager.addScanRadar(centerPoint);
        for (DataItem item: userList) {
            // LatLng takes latitude first, so latitudeY goes before longitudeX.
            final com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(item.latitudeY,item.longitudeX);
            // 使用 Glide 加载图片并控制大小
            Glide.with(QueryDetails.this)
                    .asBitmap()  // 必须转换为 Bitmap
                    .load(item.userHeadImg)
                    .override(100, 100)  // 直接指定目标大小（像素）
                    .into(new SimpleTarget<Bitmap>() {
                        // Runs on the main thread once one avatar is loaded, so markers appear in
                        // load order, not list order. A failed load adds no marker for that user.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // 这里 resource 已经是按需压缩后的 Bitmap
                            final com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                    .anchor(0.5f, 1.0f);
                            // addOverlay returns an Overlay, and the cast to Marker holds because
                            // the options are MarkerOptions.
                            com.baidu.mapapi.map.Marker marker = (com.baidu.mapapi.map.Marker) mBaiduMap.addOverlay(markerOptions);
                            //为marker附加用户信息
                            bundle = new Bundle();
                            bundle.putString("nickName",item.nickName);
                            bundle.putString("userId",item.userId);
                            // The nickname and userId travel with the marker and can be read back
                            // through getExtraInfo.
                            marker.setExtraInfo(bundle);
                        }
                    });
        }
    }

    /**
     * Posts the saved orderId and fills orderList from data.records in the
     * response.
     */
    private void initOrder_center() {
        //添加 Json 参数
        JSONObject jsonObject = new JSONObject();
        try {
            // If the preferences lack these keys, the literal default strings are used and the
            // request is still sent.
            String token = getSharedPreferences("mltest", MODE_PRIVATE).getString("token", "token");
            String orderId = getSharedPreferences("mlorderdetails", MODE_PRIVATE).getString("orderId", "orderId");
            jsonObject.put("orderId", orderId);
            //创建json字符串
            String json = jsonObject.toString();
            System.out.println("最终提交JSON：\n" + json);

            // The JSON media type is used for the request body, and the same value is set as the
            // Content-Type header.
            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            //创建okhttp
            OkHttpClient client = new OkHttpClient();
            //创建上传的请求体，传输JSON数据经常传递大字符串
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            //上传数据服务器接口路径
            Request request = new Request.Builder()
                    .url(HttpUtil_Common.getBaseUrl() + "/order/orderInfoDetail")
                    .post(body)
                    .addHeader("Accept", "*/*")
                    .addHeader("Authorization", token)
                    .addHeader("platform", "android")
                    .addHeader("Content-Type", "application/json")
                    .build();

            // enqueue runs the call off the main thread, and its callbacks also arrive off it, so
            // every UI or list change goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure only shows a toast and leaves orderList as it was.
                    runOnUiThread(() -> Toast.makeText(QueryDetails.this, "网络请求失败", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status code is not checked, so any body goes on to the parser.
                    String responseData = response.body().string();
                    /*
                    在安卓开发中，当你在 onResponse 回调中处理网络响应后尝试更新 UI（例如使用 Toast 显示消息），
                    你不能直接在当前线程中执行这些操作，因为 onResponse 回调通常在后台线程执行。
                     */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each response starts a new empty list, so results are never merged
                            // with an earlier response.
                            orderList = new LinkedList<>();
                            try {
                                JSONObject jsonObject2 = new JSONObject(responseData);
                                // getString returns the nested object as JSON text, which is then
                                // parsed again. The same is done for records.
                                String jsonStr = jsonObject2.getString("data");
                                jsonObject2 = new JSONObject(jsonStr);
                                //获取返回的json对象数组
                                jsonStr = jsonObject2.getString("records");
                                JSONArray recordArray = new JSONArray(jsonStr);
                                for (int i=0;i<recordArray.length();i++){
                                    PageList pageList = new PageList();
                                    JSONObject orderJson = recordArray.optJSONObject(i);
                                    Log.i("namename",orderJson.getString("createTime"));
                                    // A key holding JSON null is read as the string "null". A
                                    // missing key throws, which ends the loop and keeps the
                                    // records already added.
                                    pageList.setDeleteFlag(orderJson.getString("deleteFlag"));
                                    pageList.setCreateTime(orderJson.getString("createTime"));
                                    pageList.setCreateUserId(orderJson.getString("createUserId"));
                                    pageList.setCreateUserName(orderJson.getString("createUserName"));
                                    pageList.setUpdateTime(orderJson.getString("updateTime"));
                                    pageList.setUpdateUserId(orderJson.getString("updateUserId"));
                                    pageList.setUpdateUserName(orderJson.getString("updateUserName"));
                                    pageList.setId(orderJson.getString("id"));
                                    pageList.setOrderId(orderJson.getString("orderId"));
                                    pageList.setOrderNo(orderJson.getString("orderNo"));
                                    pageList.setRobotAcceptFlag(orderJson.getString("robotAcceptFlag"));
                                    pageList.setRobotUserId(orderJson.getString("robotUserId"));
                                    pageList.setPlayWithUserId(orderJson.getString("playWithUserId"));
                                    pageList.setUserId(orderJson.getString("userId"));
                                    pageList.setType(orderJson.getString("type"));
                                    pageList.setSourceType(orderJson.getString("sourceType"));
                                    pageList.setPlayWithFilterCondition(orderJson.getString("playWithFilterCondition"));
                                    pageList.setProjectId(orderJson.getString("projectId"));
                                    pageList.setProjectName(orderJson.getString("projectName"));
                                    pageList.setServiceAddress(orderJson.getString("serviceAddress"));
                                    pageList.setServiceAddressLatitude(orderJson.getString("serviceAddressLatitude"));
                                    pageList.setServiceAddressLongitude(orderJson.getString("serviceAddressLongitude"));
                                    pageList.setServiceStartTime(orderJson.getString("serviceStartTime"));
                                    pageList.setServiceEndTime(orderJson.getString("serviceEndTime"));
                                    pageList.setServiceDuration(orderJson.getString("serviceDuration"));
                                    pageList.setOrderAmount(orderJson.getString("orderAmount"));
                                    pageList.setOriginalOrderAmount(orderJson.getString("originalOrderAmount"));
                                    pageList.setPayAmount(orderJson.getString("payAmount"));
                                    pageList.setCommissionRate(orderJson.getString("commissionRate"));
                                    pageList.setCommissionAmount(orderJson.getString("commissionAmount"));
                                    pageList.setOriginalPayAmount(orderJson.getString("originalPayAmount"));
                                    pageList.setRefundAmount(orderJson.getString("refundAmount"));
                                    pageList.setDifferenceAmount(orderJson.getString("differenceAmount"));
                                    pageList.setPayTime(orderJson.getString("payTime"));
                                    pageList.setUserOrderPrice(orderJson.getString("userOrderPrice"));
                                    pageList.setCancelTime(orderJson.getString("cancelTime"));
                                    pageList.setCancelReason(orderJson.getString("cancelReason"));
                                    pageList.setCancelBy(orderJson.getString("cancelBy"));
                                    pageList.setOrderStatus(orderJson.getString("orderStatus"));
                                    Log.i("orderStatus",orderJson.getString("orderStatus"));
                                    pageList.setSignInTime(orderJson.getString("signInTime"));
                                    pageList.setComplaintLockedOrderFlag(orderJson.getString("complaintLockedOrderFlag"));
                                    pageList.setConfirmFlag(orderJson.getString("confirmFlag"));
                                    pageList.setRatingStatus(orderJson.getString("ratingStatus"));
                                    pageList.setPlayWithInfo(orderJson.getString("playWithInfo"));
                                    orderList.add(pageList);
                                }

                            } catch (JSONException e) {
                                // Errors are only printed. A body without data or records leaves
                                // orderList empty.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // Only the put above can throw here; the network errors are handled in the callback.
            e.printStackTrace();
        }
    }

    /**
     * Fills an OrderData with fixed values, attaches it and the click callbacks to an
     * OrderQueryDialog, then shows the dialog.
     */
    private void showOrderConfirmDialog(String pathPay) {
        OrderQueryDialog dialog = new OrderQueryDialog(this);

        // ========== 在此处配置订单数据 ==========
        OrderData orderData = new OrderData();
        orderData.setOrderAmount("200.00");          // 订单金额
        orderData.setServiceType("就餐搭子");         // 服务类型
        orderData.setServiceLocation("哈基西餐厅（西单店）"); // 服务地点
        orderData.setStartTime("2025-10-11 10:10"); // 开始服务时间
        orderData.setOrderTime("2025-9-21 17:35:26"); // 下单时间
        orderData.setDuration(2);                   // 时长（小时）
        orderData.setGender("女");                   // 性别
        orderData.setAgeRange("19-22");               // 年龄
        orderData.setHeightRange("165-170");        // 身高
        orderData.setWeightRange("49-55");                  // 体重
        orderData.setPeopleCount(2);                // 服务人数
        orderData.setInterest("美食家");             // 志趣爱好
        // 设置到对话框
        dialog.setOrderData(orderData);

        // 设置点击监听
        dialog.setOnPayClickListener(() -> {
        });

        dialog.setOnCancelClickListener(() -> {
            // Cancel only shows a toast.
            Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();
        });
        dialog.show(); // 显示弹窗
    }

    //重写活动周期，实现地图控件生命周期管理
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each activity lifecycle call passed on to it.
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
        //销毁雷达，极其重要
        mRadarManager.clearAll();
        mLocationClient.stop();
        mMapView.onDestroy();

    }
}
