/*
 * Shows a full-screen map home screen that locates the device, centers the camera on the first fix
 * and marks nearby users with their avatar images loaded from a server. Each fix from
 * MyLocationListener is stored in currentLat and currentLng, triggers a nearby-user request whose
 * JSON is parsed on the network thread, and is then handed to addAllUserMarker on the UI thread.
 * The location client is started only after the fine-location permission is granted, by either
 * requestLocationPermission or onRequestPermissionsResult. A bottom dialog lets the user pick a
 * project from a server list, and the choice is kept as selectName and selectID in the
 * MyAppPrefsproject preferences, which the address bar also reads and seeds before it opens the
 * search screen. Map lifecycle calls are forwarded from the activity, and onDestroy sets mapView
 * to null so that late callbacks can tell the screen is gone.
 */
package com.dalvivo.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalvivo.user.comm.DataItem;
import com.dalvivo.user.comm.HttpUtils;
import com.dalvivo.user.comm.ProjectData;
import com.dalvivo.user.comm.ProjectResponse;
import com.dalvivo.user.comm.ResponseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Activity holding the map, the location client and the project picker; all view fields are bound
 * in onCreate and used only on the main thread.
 */
public class HomeActivity extends AppCompatActivity {
    private MapView mapView = null;
    private LinearLayout tab_mine;
    private BaiduMap mBaiduMap;
    /**
     * Cleared by the first location callback, so only that first fix moves the camera; later fixes
     * update just the location layer and the markers.
     */
    private boolean isFirstLocate =true;
    /**
     * Created in onCreate, started only once location permission is granted, and stopped in
     * onDestroy.
     */
    public LocationClient mLocationClient;
    /**
     * Shared holder for marker extra info; a new Bundle is assigned for each marker, so every
     * marker keeps its own nickName and userId.
     */
    private Bundle bundle;
    private LinearLayout lunchpartner_linearlayout,TextView_Dizhilinearlayout;
    private TextView lunchpartner,TextView_Dizhi;
    private ImageView iv_location; // 返回原位置的图片
    /**
     * The locate button reads 0.0 in either coordinate as no fix received yet.
     */
    private double currentLat = 0.0; // 当前位置的纬度
    private double currentLng = 0.0; // 当前位置的经度
    private TextView lastTip = null;
    private TextView currentTipView;
    /**
     * Example: round 1 starts avatar loads, then a newer fix starts round 2 before they finish;
     * the round-1 callbacks see 1 != 2 and add nothing, so markers from a cleared map do not come
     * back.
     */
    private int markerRound = 0; // 每次刷新标记加一，旧的头像加载完成后不再添加
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. 明确设置地图进程初始化
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        LocationClient.setAgreePrivacy(true);
        // 2. 设置布局
        setContentView(R.layout.activity_home);

        // 沉浸式全屏：布局延伸到状态栏和导航栏下，隐藏导航栏
        Window window = getWindow();
        // Lays the content out under the status and navigation bars and hides the navigation bar;
        // the sticky immersive flag lets a swipe show the bars briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        // 设置状态栏背景透明（API 21+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // 3. 初始化视图
        mapView = findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();

        // 4. 配置地图
        mBaiduMap.setMyLocationEnabled(true);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        // Zoom 18 applies only until the first fix, which resets the camera to zoom 14.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);
        // 获取UiSettings对象
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        // 禁用旋转手势
        uiSettings.setRotateGesturesEnabled(false);
        // 禁用双击放大手势
        uiSettings.setEnlargeCenterWithDoubleClickEnable(false);
        try {
            // 5. 初始化定位客户端
            mLocationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is registered before any start call, so the first fix after permission is
        // granted is delivered to it.
        mLocationClient.registerLocationListener(new MyLocationListener());
        //准备定位配置
        initLocationOption();
        //请求定位权限
        requestLocationPermission();
        // 当点击Lunchpartner_linearlayout时，显示项目选择弹窗
        lunchpartner_linearlayout = findViewById(R.id.lunchpartner_linearlayout);
        lunchpartner = findViewById(R.id.lunchpartner);
        // Each tap fetches the project list from the server again before the dialog is shown.
        lunchpartner_linearlayout.setOnClickListener(v -> {
            showProjectDialog();
        });

        // 初始化底部导航 - 我的
        tab_mine = findViewById(R.id.tab_mine);
        tab_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到我的页面
                Intent intent = new Intent(HomeActivity.this, MyActivity.class);
                startActivity(intent);
                // 关闭页面切换动画
                overridePendingTransition(0, 0);

            }
        });
        // 初始化返回原位置的图片
        iv_location=findViewById(R.id.iv_location);
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新获取当前位置
                if (mLocationClient == null) {
                    return;
                }
                // An exact 0.0 means no fix has arrived yet, so a new fix is requested;
                // MyLocationListener stores it, and a later tap can recenter on it.
                if (currentLat == 0.0 || currentLng == 0.0) {
                    // 如果经纬度无效，重新请求定位
                    if (mLocationClient != null) {
                        mLocationClient.requestLocation();
                    }
                } else {
                    // 经纬度有效，直接使用并更新地图
                    LatLng latLng = new LatLng(currentLat, currentLng);
                    // Recenters at zoom 14, the same zoom the first fix uses.
                    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder()
                                    .target(latLng)
                                    .zoom(14.0f)
                                    .build()
                    );
                    mBaiduMap.setMapStatus(update);
                }
            }
        });






        // 当点击TextView_Dizhilinearlayout时，显示搜索页面
        TextView_Dizhilinearlayout = findViewById(R.id.TextView_Dizhilinearlayout);
        TextView_Dizhilinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断lunchpartner是不是空字符串
                if (lunchpartner.getText().toString().equals("")) {
                    return;
                }
                // 判断SharedPreferences中是否保存了selectName
                SharedPreferences prefs = getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE);
                String selectName = prefs.getString("selectName", "");
                prefs.getString("selectID", "");
                // When no project is saved yet, a default name with ID 1 is stored, so the
                // selection in MyAppPrefsproject is never empty when the search screen starts.
                if (selectName.equals("")) {
                    // 如果没有保存，则保存进去：就餐搭子  id:1
                    SharedPreferences.Editor editor = getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE).edit();
                    editor.putString("selectName", "就餐搭子");
                    editor.putString("selectID", "1");
                    // commit writes synchronously, so the values are on disk before startActivity
                    // runs.
                    editor.commit();
                }

                // 跳转到搜索页面
                Intent intent = new Intent(HomeActivity.this, SearchBaiDu.class);
                startActivity(intent);
                // 关闭页面切换动画
                overridePendingTransition(0, 0);
            }
        });

        // 设置Marker的点击事件监听
        mBaiduMap.setOnMarkerClickListener(marker -> {
            // 获取点击的Marker的信息
            Bundle markerInfo = marker.getExtraInfo();
            markerInfo.getString("nickName");
            markerInfo.getString("userId");

            return true; // 事件已处理
        });


    }


    // 3. 初始化定位参数
    private void initLocationOption() {
        // Asks for one high-accuracy fix with GPS on, in bd09ll coordinates and without an address
        // lookup; a scan span of 0 gives one fix per start or requestLocation instead of periodic
        // updates.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setIsNeedAddress(false);
        mLocationClient.setLocOption(option);
    }
    // 根据用户列表在地图上添加头像Marker标记
    private void addAllUserMarker(List<DataItem> dataItemList) {
        // 1. 清除之前的Marker标记
        mBaiduMap.clear();
        // clear removes every overlay on the map, and the round counter is raised so that avatar
        // loads still pending from earlier calls are dropped.
        final int round = ++markerRound;

        // 2. 遍历用户列表，添加新的Marker标记
        for (DataItem item : dataItemList) {
            // 创建一个包含经纬度信息的LatLng对象
            LatLng point = new LatLng(item.latitudeY, item.longitudeX);

            // 3. 添加Marker标记
            Glide.with(this)
                    .asBitmap() // 获取Bitmap对象
                    .load(item.userHeadImg) // 加载头像
                    .override(85, 85) // 设置标记大小
                    .into(new SimpleTarget<Bitmap>() {
                        // Runs on the main thread once an avatar bitmap is ready, so markers
                        // appear in load order, not list order; only the success callback is
                        // overridden, so an item whose image fails to load gets no marker.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (round != markerRound) return; // 已有更新的一轮标记
                            // 4. Glide加载完成后，使用Bitmap作为Marker图标
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(point)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                    .anchor(0.5f, 1.0f); // 设置锚点：居中于底部

                            // 添加Marker到地图
                            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);

                            // 设置Marker的额外信息
                            bundle = new Bundle();
                            bundle.putString("nickName", item.nickName);
                            bundle.putString("userId", item.userId);
                            marker.setExtraInfo(bundle);
                        }
                    });
        }
    }





    // 4. 请求定位权限
    private void requestLocationPermission() {
        // Request code 100 is the value onRequestPermissionsResult checks before it starts the
        // client.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        } else {
            // Permission is already held, so the client starts at once and the first fix follows.
            mLocationClient.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationClient.start();
            } else {
                // Location stays off for this screen instance, because the permission is asked for
                // again only when onCreate runs again.
                Toast.makeText(this, "请开启定位权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 6. 生命周期管理
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy calls forwarded to manage its
        // rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放定位资源
        if (mLocationClient != null) {
            // Stops delivery of fixes before the map is torn down.
            mLocationClient.stop();
        }

        // 释放地图资源
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // Set to null so MyLocationListener and the nearby-user callback see that the screen is
        // gone and skip map work.
        mapView = null;
    }

    // 7. 定位回调
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Stores each fix, updates the accuracy circle of the location layer, centers the camera
         * on the first fix only, then asks the server for users near the fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 检查有效性
            if (location == null || mapView == null) {
                return;
            }

            // 获取经纬度并存储
            currentLat = location.getLatitude();
            // These values are read by the locate button and used to build the nearby-user query
            // below.
            currentLng = location.getLongitude();
            Log.i("经纬度数据显示",""+currentLat+","+currentLng);
            // 更新定位图层
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);

            // 首次定位时移动到当前位置
            if (isFirstLocate) {
                // Cleared before the camera move, so later fixes never recenter the map.
                isFirstLocate = false;
                new LatLng(location.getLatitude(), location.getLongitude());

                // Centers on the stored fix at zoom 14, replacing the zoom 18 set in onCreate.
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder()
                                .target(new LatLng(currentLat, currentLng))
                                .zoom(14.0f)
                                .build()
                );
                mBaiduMap.setMapStatus(update);
            }


            // Every fix, not only the first, queries users within 500000 meters of the current
            // point, so each fix redraws every marker.
            String url = HttpUtil_Common.getBaseUrl() + "/userAddress/findNearUser?centerLng=" + currentLng + "&centerLat=" + currentLat + "&radiusMeters=500000";

            System.out.println("返回结果：https://www.service-host.example/player");

            // 请求附近用户接口findNearUser
            HttpUtils.get(url, new Callback() {
                // Network errors only print the stack trace; the map keeps whatever markers it
                // already shows.
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp calls this on a background thread; string() reads the whole body and
                    // closes it.
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        Log.d("OKHTTP", responseData);
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, which the null check below handles.
                        ResponseBean responseBean = gson.fromJson(responseData, ResponseBean.class);

                        // 在主线程中更新UI
                        runOnUiThread(() -> {
                            // mapView is null once the screen is destroyed.
                            if (mapView != null && responseBean != null && responseBean.data != null) {
                                // addAllUserMarker touches the map, so it must run here on the
                                // main thread.
                                addAllUserMarker(responseBean.data); // 使用responseBean中的数据更新地图标记
                            }
                        });
                    } else {
                        // A failed response is closed without reading, and the markers stay as
                        // they were.
                        response.close();
                    }
                }
            });


        }
    }



    // 显示项目选择弹窗
    private void showProjectDialog() {
        getSharedPreferences("mltestlogin", MODE_PRIVATE).getString("version", "");

        // The project list is fetched on each dialog open and never cached.
        String url = HttpUtil_Common.getBaseUrl() + "/sysConfig/playWithProject" ;
        // Callbacks arrive on a background thread; every view is built inside runOnUiThread below.
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Gson gson = new Gson();
                    ProjectResponse projectResponse = gson.fromJson(json, ProjectResponse.class);
                    // The code is compared as a string; a different code or null data means no
                    // dialog is shown.
                    if ("200".equals(projectResponse.getCode()) && projectResponse.getData() != null) {
                        List<ProjectData> projectList = projectResponse.getData();
                        runOnUiThread(() -> {
                            if (isDestroyed()) return; // 页面已关闭，不再弹窗
                            // 取出第一个对象的name和projectId作为默认选择
                            List<ItemBean> list = new ArrayList<>();
                            // Grid positions follow the server order, so a tile's index in this
                            // list is its index in the layout.
                            for (ProjectData projectData : projectList) {
                                list.add(new ItemBean(projectData.getProjectName(), projectData.getPrompt(), projectData.getProjectId()));
                            }
                            // With an empty list both defaults are null, which leaves the OK
                            // button showing its prompt toast.
                            String firstName = list.isEmpty() ? null : list.get(0).name;
                            String firstID = list.isEmpty() ? null : list.get(0).projectId;

                            // 从SharedPreferences中读取保存的选择，如果存在则使用保存的项目ID
                            SharedPreferences prefs = getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE);
                            // Saved values win, and the first project is only the fallback; e.g.
                            // with nothing saved and a first project named A, A is the one
                            // preselected.
                            String savedSelectName = prefs.getString("selectName", firstName);
                            String savedSelectID = prefs.getString("selectID", firstID);

                            // Dialog built with the AppCompat dialog theme and a transparent
                            // window background, so the layout's own background shows.
                            final Dialog dialog = new Dialog(HomeActivity.this, R.style.Theme_AppCompat_Dialog);

                            dialog.setContentView(R.layout.dialog_project);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setCancelable(true);

                            GridLayout gridLayout = dialog.findViewById(R.id.grid_layout);
                            ImageView ivClose = dialog.findViewById(R.id.iv_close);
                            Button btnOk = dialog.findViewById(R.id.btn_ok);
                            // 使用数组来存储选中项，以便在内部类中修改
                            final String[] selectName = {savedSelectName};
                            // One-element arrays let the lambdas below change the pending choice,
                            // which plain captured locals cannot do.
                            final String[] selectID = {savedSelectID};
                            // Points to the highlighted tile of the latest layout pass.
                            final TextView[] selectedView = {null};
                            // 跟踪当前选中的索引
                            final int[] currentSelectedIndex = {-1};

                            // 如果savedSelectName存在，找到对应的索引
                            if (savedSelectName != null) {
                                // Matches by name; if the saved name is not in the list the index
                                // stays -1, so no tile is highlighted and no tip row is drawn, but
                                // the saved name and ID are still what OK stores.
                                for (int i = 0; i < list.size(); i++) {
                                    if (savedSelectName.equals(list.get(i).name)) {
                                        currentSelectedIndex[0] = i;
                                        break;
                                    }
                                }
                            }

                            // 创建重新布局的函数
                            final Runnable[] relayoutItems = new Runnable[1];
                            
                            // Rebuilds the whole grid on every selection; the runnable is held in
                            // an array so that the tile click listeners created inside it can call
                            // it again.
                            relayoutItems[0] = () -> {
                                // 清除所有现有视图
                                gridLayout.removeAllViews();
                                
                                // Four equal columns; the tip row spans all four.
                                final int COLUMNS = 4;
                                gridLayout.setColumnCount(COLUMNS);
                                
                                int row = 0;
                                int column = 0;
                                // Ensures only one tip row is added per pass.
                                boolean tipInserted = false;

                                for (int i = 0; i < list.size(); i++) {
                                    // 如果有选中项，检查是否需要在当前位置插入tip
                                    if (currentSelectedIndex[0] != -1 && !tipInserted) {
                                        // Example: 10 items, selected index 5 gives row 1, start 4
                                        // and end min(7, 9) = 7, so the tip comes before item 8.
                                        int selectedRow = currentSelectedIndex[0] / COLUMNS;
                                        int selectedColStart = selectedRow * COLUMNS;
                                        int selectedColEnd = Math.min((selectedRow + 1) * COLUMNS - 1, list.size() - 1);
                                        
                                        // 特殊处理：如果选中项在第四行（row=3），需要先填空白，再插入tip
                                        if (selectedRow == 3 && i == selectedColEnd + 1) {
                                            // Example: 18 items, selected 13 gives start 12 and
                                            // end 15; at i = 16 this is 4 - 6 = -2, so no
                                            // placeholder is added and the tip takes row 4.
                                            int remainingInRow = COLUMNS - (list.size() - selectedColStart);
                                            // 先在当前行填充空白占位
                                            for (int j = 0; j < remainingInRow; j++) {
                                                View emptyView = new View(HomeActivity.this);
                                                GridLayout.LayoutParams emptyParams = new GridLayout.LayoutParams();
                                                emptyParams.width = 0;
                                                emptyParams.height = 0;
                                                emptyParams.columnSpec = GridLayout.spec(column, 1f);
                                                emptyParams.rowSpec = GridLayout.spec(row);
                                                emptyView.setLayoutParams(emptyParams);
                                                gridLayout.addView(emptyView);
                                                column++;
                                            }
                                            
                                            // 插入tip
                                            ItemBean selectedBean = list.get(currentSelectedIndex[0]);
                                            // The tip text comes from the project's prompt field
                                            // and is drawn left-aligned with the tip background.
                                            TextView tipView = new TextView(HomeActivity.this);
                                            tipView.setText(selectedBean.tip);
                                            tipView.setTextSize(10);
                                            tipView.setTextColor(Color.parseColor("#FF4466"));
                                            tipView.setPadding(dp2px(12), dp2px(12), dp2px(12), dp2px(12));
                                            tipView.setBackgroundResource(R.drawable.bg_tip);
                                            tipView.setGravity(Gravity.LEFT);

                                            // Zero width with weight 1 across all four columns
                                            // stretches the tip over the full grid width.
                                            GridLayout.LayoutParams tipParams = new GridLayout.LayoutParams();
                                            tipParams.width = 0;
                                            tipParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                            tipParams.columnSpec = GridLayout.spec(0, COLUMNS, 1f);
                                            tipParams.rowSpec = GridLayout.spec(row);
                                            tipParams.setMargins(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
                                            tipView.setLayoutParams(tipParams);
                                            gridLayout.addView(tipView);
                                            // Items that follow start at column 0 of the row below
                                            // the tip.
                                            row++;
                                            tipInserted = true;
                                            column = 0;
                                        }
                                        // 其他情况：如果当前索引等于选中行的结束索引+1，说明该行已填满，需要在下一行插入tip
                                        else if (selectedRow != 3 && i == selectedColEnd + 1) {
                                            // 在下一行插入tip
                                            ItemBean selectedBean = list.get(currentSelectedIndex[0]);
                                            // Reached when the selected row is full and items
                                            // follow it, so column is already 0. Example: 10
                                            // items, selected 2 gives end 3; at i = 4 the tip
                                            // fills row 1 and items 4 to 7 move to row 2.
                                            TextView tipView = new TextView(HomeActivity.this);
                                            tipView.setText(selectedBean.tip);
                                            tipView.setTextSize(10);
                                            tipView.setTextColor(Color.parseColor("#FF4466"));
                                            tipView.setPadding(dp2px(12), dp2px(12), dp2px(12), dp2px(12));
                                            tipView.setBackgroundResource(R.drawable.bg_tip);
                                            tipView.setGravity(Gravity.LEFT);

                                            GridLayout.LayoutParams tipParams = new GridLayout.LayoutParams();
                                            tipParams.width = 0;
                                            tipParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                            tipParams.columnSpec = GridLayout.spec(0, COLUMNS, 1f);
                                            tipParams.rowSpec = GridLayout.spec(row);
                                            tipParams.setMargins(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
                                            tipView.setLayoutParams(tipParams);
                                            gridLayout.addView(tipView);
                                            row++;
                                            tipInserted = true;
                                            column = 0;
                                        }
                                    }

                                    // Item tiles are built the same way on every pass; only the
                                    // background and text color depend on the selection.
                                    ItemBean bean = list.get(i);
                                    TextView tv = new TextView(HomeActivity.this);
                                    tv.setText(bean.name);
                                    tv.setTextSize(10);
                                    tv.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
                                    tv.setGravity(Gravity.CENTER);
                                    // Long names are cut to one line ending in an ellipsis, so
                                    // every tile in a row keeps the same height.
                                    tv.setMaxLines(1);
                                    tv.setEllipsize(TextUtils.TruncateAt.END);

                                    // 判断是否选中
                                    if (i == currentSelectedIndex[0]) {
                                        tv.setBackgroundResource(R.drawable.tag_selected);
                                        tv.setTextColor(Color.parseColor("#ffffff"));
                                        selectedView[0] = tv;
                                        selectName[0] = bean.name;
                                        selectID[0] = bean.projectId;
                                    } else {
                                        tv.setBackgroundResource(R.drawable.tag_normal);
                                        tv.setTextColor(Color.parseColor("#333333"));
                                    }

                                    // 点击事件：切换选中项并重新布局
                                    final int clickIndex = i;
                                    // A tap only changes the index and rebuilds the grid; nothing
                                    // is saved until OK.
                                    tv.setOnClickListener(v -> {
                                        currentSelectedIndex[0] = clickIndex;
                                        relayoutItems[0].run();
                                    });

                                    // Zero width with column weight 1 gives the four columns equal
                                    // widths.
                                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                                    params.width = 0;
                                    params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                    params.columnSpec = GridLayout.spec(column, 1f);
                                    params.rowSpec = GridLayout.spec(row);
                                    params.setMargins(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
                                    tv.setLayoutParams(params);
                                    gridLayout.addView(tv);
                                    
                                    column++;
                                    // Wraps to the next row after the fourth column.
                                    if (column >= COLUMNS) {
                                        column = 0;
                                        row++;
                                    }
                                }

                                // 如果还没有插入tip（选中项在最后一行），在末尾插入
                                if (currentSelectedIndex[0] != -1 && !tipInserted) {
                                    // Reached when the selected tile is in the last row, so the
                                    // loop never got past the end of that row.
                                    int selectedRow = currentSelectedIndex[0] / COLUMNS;
                                    ItemBean selectedBean = list.get(currentSelectedIndex[0]);
                                    
                                    // For the fourth row, the rest of the row is padded with
                                    // zero-size views up to column 4, then the tip goes on the
                                    // next row.
                                    if (selectedRow == 3) {
                                        // 填充当前行的剩余位置
                                        while (column < COLUMNS) {
                                            View emptyView = new View(HomeActivity.this);
                                            GridLayout.LayoutParams emptyParams = new GridLayout.LayoutParams();
                                            emptyParams.width = 0;
                                            emptyParams.height = 0;
                                            emptyParams.columnSpec = GridLayout.spec(column, 1f);
                                            emptyParams.rowSpec = GridLayout.spec(row);
                                            emptyView.setLayoutParams(emptyParams);
                                            gridLayout.addView(emptyView);
                                            column++;
                                        }
                                        // The padded row is complete, so the tip starts a new row.
                                        row++;
                                        
                                        // 在下一个整行插入tip
                                        TextView tipView = new TextView(HomeActivity.this);
                                        tipView.setText(selectedBean.tip);
                                        tipView.setTextSize(10);
                                        tipView.setTextColor(Color.parseColor("#FF4466"));
                                        tipView.setPadding(dp2px(12), dp2px(12), dp2px(12), dp2px(12));
                                        tipView.setBackgroundResource(R.drawable.bg_tip);
                                        tipView.setGravity(Gravity.LEFT);

                                        GridLayout.LayoutParams tipParams = new GridLayout.LayoutParams();
                                        tipParams.width = 0;
                                        tipParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                        tipParams.columnSpec = GridLayout.spec(0, COLUMNS, 1f);
                                        tipParams.rowSpec = GridLayout.spec(row);
                                        tipParams.setMargins(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
                                        tipView.setLayoutParams(tipParams);
                                        gridLayout.addView(tipView);
                                    } else {
                                        // 其他情况：当前行未填满时换到下一行再插入tip
                                        if (column != 0) {
                                            // Example: 6 items, selected 5; the loop ends at row
                                            // 1, column 2, so row becomes 2 and the tip sits under
                                            // the partly filled row. If the last row was full, row
                                            // has already moved on and column is 0.
                                            row++;
                                        }
                                        TextView tipView = new TextView(HomeActivity.this);
                                        tipView.setText(selectedBean.tip);
                                        tipView.setTextSize(10);
                                        tipView.setTextColor(Color.parseColor("#FF4466"));
                                        tipView.setPadding(dp2px(12), dp2px(12), dp2px(12), dp2px(12));
                                        tipView.setBackgroundResource(R.drawable.bg_tip);
                                        tipView.setGravity(Gravity.LEFT);

                                        GridLayout.LayoutParams tipParams = new GridLayout.LayoutParams();
                                        tipParams.width = 0;
                                        tipParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                        tipParams.columnSpec = GridLayout.spec(0, COLUMNS, 1f);
                                        tipParams.rowSpec = GridLayout.spec(row);
                                        tipParams.setMargins(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
                                        tipView.setLayoutParams(tipParams);
                                        gridLayout.addView(tipView);
                                    }
                                }
                            };

                            // 初始布局
                            relayoutItems[0].run();

                            // Closing discards the pending choice; the saved values and the label
                            // stay unchanged.
                            ivClose.setOnClickListener(v -> dialog.dismiss());
                            btnOk.setOnClickListener(v -> {
                                // selectName is null only when nothing was saved and the server
                                // list is empty.
                                if (selectName[0] == null) {
                                    Toast.makeText(HomeActivity.this, "请选择项目", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 保存选择的项目到SharedPreferences，包括项目ID
                                SharedPreferences.Editor editor = getSharedPreferences("MyAppPrefsproject", MODE_PRIVATE).edit();
                                editor.putString("selectName", selectName[0]); // 保存选择的项目名称
                                editor.putString("selectID", selectID[0]); // 保存选择的项目ID
                                // Saved first, then the label is updated, which the address bar
                                // click checks before it opens the search screen.
                                editor.commit();
                                // 更新UI显示
                                lunchpartner.setText(selectName[0]);
                                dialog.dismiss();
                            });

                            // A full-width window sized to its content and anchored to the bottom
                            // of the screen.
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.BOTTOM;
                            window.setAttributes(lp);

                            dialog.show();
                        });
                    }
                } else {
                    // A failed response is closed and no dialog is shown.
                    response.close();
                }
            }
        });
    }


    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; e.g. 4 dp at density
     * 2.625 gives 10.5 + 0.5 = 11 px.
     */
    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * One project tile: the name shown on the tile, the tip text shown in the row below it when it
     * is selected, and the ID saved as selectID.
     */
    public static class ItemBean {
        public String name;
        public String tip;
        public String projectId;

        public ItemBean(String name, String tip,String projectId) {
            this.name = name;
            this.tip = tip;
            this.projectId = projectId;
        }
    }


}
