/*
 * Draws a user position with expanding pulse rings, car markers and a turning radar sector on a
 * Baidu map, each shown as a Marker whose bitmap icon is drawn in code. setUserLocation and
 * addScanRadar each add one marker and start an endless ValueAnimator whose update listener
 * redraws that marker's icon on every frame and sets it on the marker. Cars are kept in
 * mCarMarkers by id. A marker click listener set in the constructor looks up the clicked car,
 * tells the OnCarClickListener and enlarges that car's marker. stopAll cancels both animators, and
 * clearAll also removes every marker and recycles the shared pulse bitmap, which setUserLocation
 * creates again.
 */
package com.dalvivo.user.baiduapi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class DidiRadarManager {

    // ==================== 配置参数（可根据需要调整）====================
    private static final int RADAR_SIZE = 600;           // 水波纹区域大小（像素）
    /**
     * Side of each car bitmap; the default drawing uses a circle of radius CAR_SIZE / 2 - 4 = 36
     * around pixel 40.
     */
    private static final int CAR_SIZE = 80;              // 车辆图标大小（像素）
    /**
     * Side of the scan bitmap, giving an outer ring radius of 800 / 2 - 20 = 380 px.
     */
    private static final int SCAN_SIZE = 800;            // 扫描雷达大小（像素）
    /**
     * Diameter of the avatar area; the white disc has radius 50, and pulse rings start at 50 + 10
     * = 60 px.
     */
    private static final int USER_SIZE = 100;            // 用户位置大小（像素）
    /**
     * Time for one ring to grow from the start radius to the edge before the animator repeats.
     */
    private static final long PULSE_DURATION = 2000;     // 水波纹动画时长（毫秒）
    private static final long SCAN_DURATION = 4000;      // 雷达扫描动画时长（毫秒）
    /**
     * Rings are spaced 1 / PULSE_COUNT of a cycle apart, so with 3 they are a third of a cycle
     * apart.
     */
    private static final int PULSE_COUNT = 3;            // 水波纹数量

    // ==================== 成员变量 ====================
    private Context mContext;
    private BaiduMap mBaiduMap;
    /**
     * At most one user marker exists: setUserLocation removes the old one first, and clearAll sets
     * this to null.
     */
    private Marker mUserMarker;
    /**
     * At most one scan marker exists; addScanRadar replaces it and clearAll sets it to null.
     */
    private Marker mScanMarker;
    /**
     * Keyed by CarInfo.id. Adding a car with an existing id removes the old marker and replaces
     * the entry.
     */
    private Map<String, CarMarker> mCarMarkers = new HashMap<>();
    private Map<String, Marker> mMarkerIdMap = new HashMap<>();

    /**
     * Only one pulse animator runs at a time, because starting a new one cancels the one held
     * here.
     */
    private ValueAnimator mPulseAnimator;
    private ValueAnimator mScanAnimator;
    /**
     * One RADAR_SIZE square bitmap reused for every pulse frame; each frame erases it, redraws it
     * and hands the map a copy.
     */
    private Bitmap mPulseCache;
    private Canvas mPulseCanvas;
    /**
     * Paint shared by all pulse drawing; its shader, style, alpha and color carry over between
     * calls, so each drawing step sets what it needs.
     */
    private Paint mPaint;

    private OnCarClickListener mCarClickListener;
    /**
     * A flag only: startAll sets it and stopAll clears it, and it starts or stops nothing by
     * itself.
     */
    private boolean mIsRunning = false;

    // ==================== 内部类 ====================

    /**
     * 车辆信息类
     */
    public static class CarInfo {
        public String id;                    // 车辆唯一ID
        public LatLng position;              // 当前位置
        public String driverName;            // 司机姓名
        public String plateNumber;           // 车牌号
        public String carType;               // 车型
        public float rating;                 // 评分
        /**
         * Distance and arrive time are held for callers and are never read by this manager.
         */
        public int distance;                 // 距离（米）
        public int arriveTime;               // 预计到达时间（分钟）
        /**
         * Passed to MarkerOptions.rotate when the car is added, so the map turns the icon by this
         * many degrees.
         */
        public int direction;                // 朝向角度（0-360）

        /**
         * Sets only id, position and driver name; the other fields keep Java defaults (null or 0)
         * until assigned directly.
         */
        public CarInfo(String id, LatLng position, String driverName) {
            this.id = id;
            this.position = position;
            this.driverName = driverName;
        }
    }

    /**
     * 车辆标记内部类
     */
    private static class CarMarker {
        CarInfo info;
        Marker marker;
        BitmapDescriptor icon;
        /**
         * Mirrors the marker's visibility, and highlightCar resets scale only on cars where this
         * is true.
         */
        boolean visible = true;
    }

    /**
     * 车辆点击回调接口
     */
    public interface OnCarClickListener {
        /**
         * Gets the CarInfo of the clicked car marker; it is called before that car is highlighted.
         */
        void onCarClick(CarInfo carInfo);
    }

    /**
     * 构造函数
     */
    public DidiRadarManager(Context context, BaiduMap baiduMap) {
        // Keeps the application context, which is used only to load drawables.
        this.mContext = context.getApplicationContext();
        this.mBaiduMap = baiduMap;
        // The pulse cache and paint must exist before any pulse frame is drawn.
        initCache();
        initMapClick();
    }

    /**
     * 初始化缓存和画笔
     */
    private void initCache() {
        // 创建水波纹缓存Bitmap
        mPulseCache = Bitmap.createBitmap(RADAR_SIZE, RADAR_SIZE, Bitmap.Config.ARGB_8888);
        mPulseCanvas = new Canvas(mPulseCache);

        // 初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    // ==================== 用户位置相关 ====================

    /**
     * 设置用户位置（显示水波纹和头像）
     * @param location 用户位置
     * @param userIconResId 用户头像资源ID（0表示使用默认）
     */
    public void setUserLocation(LatLng location, int userIconResId) {
        // clearAll recycles the pulse canvas, so a later call draws on a fresh one.
        if (mPulseCache.isRecycled()) {
            initCache();
        }
        if (mUserMarker != null) {
            // Removing the old marker first keeps a single user marker on the map.
            mUserMarker.remove();
        }

        // Frame zero draws the rings at progress 0, 1/3 and 2/3.
        BitmapDescriptor icon = createPulseIcon(0, userIconResId);
        MarkerOptions options = new MarkerOptions()
                .position(location)
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .zIndex(200);

        // zIndex 200 puts the user marker above cars (100) and the scan marker (50).
        mUserMarker = (Marker) mBaiduMap.addOverlay(options);
        // The listener captures userIconResId, so every frame redraws the same avatar.
        startPulseAnimation(userIconResId);
    }

    /**
     * 创建水波纹图标
     */
    private BitmapDescriptor createPulseIcon(float pulseProgress, int userIconResId) {
        // 清空画布
        mPulseCache.eraseColor(Color.TRANSPARENT);

        float centerX = RADAR_SIZE / 2f;
        float centerY = RADAR_SIZE / 2f;
        // With RADAR_SIZE 600: center 300, outer ring radius 280, inner radius 60.
        float maxRadius = RADAR_SIZE / 2f - 20;
        float startRadius = USER_SIZE / 2f + 10;

        // 绘制水波纹圈
        for (int i = 0; i < PULSE_COUNT; i++) {
            float delay = i / (float) PULSE_COUNT;
            // Each ring is offset by its share of a cycle and wraps past 1; at pulseProgress 0.5
            // the rings sit at 0.5, 0.833 and 0.167, so one restarts as another fades out.
            float progress = (pulseProgress + delay) % 1.0f;
            // Rings are drawn in order on the same canvas, so later ones paint over earlier ones.
            drawPulseRing(mPulseCanvas, centerX, centerY, startRadius, maxRadius, progress);
        }

        // 绘制用户头像
        drawUserIcon(mPulseCanvas, centerX, centerY, userIconResId);

        // The copy keeps the marker's icon apart from the cache that the next frame erases.
        return BitmapDescriptorFactory.fromBitmap(mPulseCache.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * 绘制水波纹圈
     */
    private void drawPulseRing(Canvas canvas, float cx, float cy, float startR, float maxR, float progress) {
        // Linear growth: at progress 0.25 the radius is 60 + 220 * 0.25 = 115.
        float radius = startR + (maxR - startR) * progress;
        // Fades from 150 at progress 0 to 0 at progress 1; at 0.25 it is 112.
        int alpha = (int) ((1 - progress) * 150);

        // 渐变色（由蓝变透明）
        int[] colors = {
                Color.argb(0, 33, 150, 243),
                Color.argb(alpha / 3, 33, 150, 243),
                Color.argb(alpha, 33, 150, 243),
                Color.argb(0, 33, 150, 243)
        };
        // Clear at the center, strongest at 70% of the radius and clear again at the edge, which
        // gives a soft band rather than a disc.
        float[] positions = {0f, 0.3f, 0.7f, 1f};

        // The radius is never below startR (60), and RadialGradient needs a positive radius.
        RadialGradient gradient = new RadialGradient(cx, cy, radius, colors, positions, Shader.TileMode.CLAMP);
        mPaint.setShader(gradient);
        // The previous ring's outline left its alpha on the paint; the gradient carries its own.
        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // 绘制边缘圈
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        // The outline is 80% of the ring alpha, so an alpha of 112 gives 89.
        mPaint.setColor(Color.argb((int) (alpha * 0.8), 100, 200, 255));
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    /**
     * 绘制用户图标
     */
    private void drawUserIcon(Canvas canvas, float cx, float cy, int userIconResId) {
        // An id of 0, or an id whose drawable loads as null, falls through to the drawn default
        // avatar.
        if (userIconResId != 0) {
            // 使用自定义头像
            Drawable drawable = ContextCompat.getDrawable(mContext, userIconResId);
            if (drawable != null) {
                int size = USER_SIZE / 2;
                int left = (int) (cx - size);
                int top = (int) (cy - size);
                int right = (int) (cx + size);
                int bottom = (int) (cy + size);
                // A 100 x 100 box centered on the canvas, from 250 to 350 on each axis when the
                // center is 300.
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
                // Returning here keeps the default avatar from being drawn over the custom one.
                return;
            }
        }

        // 默认用户图标（蓝色圆形+白色内圈）
        // 外圈阴影
        mPaint.setColor(Color.argb(40, 0, 0, 0));
        // drawPulseRing leaves the paint in STROKE, so the shadow sets FILL to draw a disc.
        mPaint.setStyle(Paint.Style.FILL);
        // Shadow disc of radius 54, moved 6 px down so it shows below the white disc.
        canvas.drawCircle(cx, cy + 6, USER_SIZE / 2 + 4, mPaint);

        // 白色外圈
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // Concentric discs of radius 50, 46, 38 and 12.5 are drawn in order, each inside the one
        // before.
        canvas.drawCircle(cx, cy, USER_SIZE / 2, mPaint);

        // 蓝色内圈
        mPaint.setColor(Color.parseColor("#2196F3"));
        canvas.drawCircle(cx, cy, USER_SIZE / 2 - 4, mPaint);

        // 深蓝中心
        mPaint.setColor(Color.parseColor("#1976D2"));
        canvas.drawCircle(cx, cy, USER_SIZE / 2 - 12, mPaint);

        // 白色定位点
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, 12.5f, mPaint);

        // 底部指示三角
        Path triangle = new Path();
        triangle.moveTo(cx - 25, cy + 15.000001f);
        // The tip is 65 px below the center, 15 px past the edge of the white disc, so the pointer
        // sticks out beneath the avatar.
        triangle.lineTo(cx, cy + 65);
        triangle.lineTo(cx + 25, cy + 15.000001f);
        triangle.close();
        mPaint.setColor(Color.parseColor("#2196F3"));
        canvas.drawPath(triangle, mPaint);
    }

    // ==================== 车辆标记相关 ====================

    /**
     * 添加车辆标记
     */
    public void addCar(CarInfo carInfo, int carIconResId) {
        // The icon is built and the new overlay added before any older entry for this id is looked
        // up.
        BitmapDescriptor icon = createCarIcon(carInfo.direction, carIconResId);
        MarkerOptions options = new MarkerOptions()
                .position(carInfo.position)
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .zIndex(100)
                .rotate(carInfo.direction);

        Marker marker = (Marker) mBaiduMap.addOverlay(options);
        // A car already here under this id is replaced, so its marker and icon go first.
        CarMarker old = mCarMarkers.get(carInfo.id);
        if (old != null) {
            old.marker.remove();
            // The old descriptor is recycled here because put below drops the only reference the
            // map held to it.
            old.icon.recycle();
        }

        CarMarker carMarker = new CarMarker();
        carMarker.info = carInfo;
        carMarker.marker = marker;
        carMarker.icon = icon;
        mCarMarkers.put(carInfo.id, carMarker);
    }

    /**
     * 创建车辆图标
     */
    private BitmapDescriptor createCarIcon(int direction, int carIconResId) {
        // Each car gets its own bitmap, which is kept in CarMarker.icon and recycled by clearAll
        // or by replacement.
        Bitmap bitmap = Bitmap.createBitmap(CAR_SIZE, CAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float center = CAR_SIZE / 2f;
        float radius = CAR_SIZE / 2f - 4;

        if (carIconResId != 0) {
            // 自定义车辆图标
            Drawable drawable = ContextCompat.getDrawable(mContext, carIconResId);
            if (drawable != null) {
                // A custom drawable is stretched over the full 80 x 80 bitmap, without the default
                // outline.
                drawable.setBounds(0, 0, CAR_SIZE, CAR_SIZE);
                drawable.draw(canvas);
                return BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        }

        // 绘制默认车辆图标（简化版小汽车）
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.FILL);

        // 车身
        RectF carBody = new RectF(center - radius * 0.7f, center - radius * 0.4f,
                center + radius * 0.7f, center + radius * 0.5f);
        canvas.drawRoundRect(carBody, 8, 8, paint);

        // 车窗
        paint.setColor(Color.parseColor("#2196F3"));
        RectF window = new RectF(center - radius * 0.5f, center - radius * 0.7f,
                center + radius * 0.5f, center - radius * 0.2f);
        canvas.drawRoundRect(window, 6, 6, paint);

        // 侧窗
        paint.setColor(Color.parseColor("#BBDEFB"));
        canvas.drawRect(center - radius * 0.4f, center - radius * 0.6f,
                center + radius * 0.4f, center - radius * 0.3f, paint);

        // 轮子
        paint.setColor(Color.parseColor("#424242"));
        canvas.drawCircle(center - radius * 0.5f, center + radius * 0.5f, radius * 0.2f, paint);
        canvas.drawCircle(center + radius * 0.5f, center + radius * 0.5f, radius * 0.2f, paint);

        // 方向指示
        paint.setColor(Color.parseColor("#FF5722"));
        Path arrow = new Path();
        // The arrow tip is at the top of the circle (y 4) and its base is at y 22, so the
        // unrotated icon points up.
        arrow.moveTo(center, center - radius);
        arrow.lineTo(center - radius * 0.3f, center - radius * 0.5f);
        arrow.lineTo(center + radius * 0.3f, center - radius * 0.5f);
        arrow.close();
        canvas.drawPath(arrow, paint);

        // 外圈
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#2196F3"));
        // Radius 38 with a 2 px stroke reaches pixel 1, so the outline stays inside the 80 px
        // bitmap.
        canvas.drawCircle(center, center, radius + 2, paint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // ==================== 雷达扫描相关 ====================

    /**
     * 添加雷达扫描
     */
    public void addScanRadar(LatLng center) {
        if (mScanMarker != null) {
            mScanMarker.remove();
        }

        // Frame zero draws the sector pointing at angle 0.
        BitmapDescriptor icon = createScanIcon(0);
        MarkerOptions options = new MarkerOptions()
                .position(center)
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .zIndex(50);

        // zIndex 50 keeps the scan under both the cars and the user marker.
        mScanMarker = (Marker) mBaiduMap.addOverlay(options);
        startScanAnimation();
    }

    /**
     * 创建扫描雷达图标
     */
    private BitmapDescriptor createScanIcon(float angle) {
        // A new 800 x 800 bitmap is made on each call, and so on each scan frame.
        Bitmap bitmap = Bitmap.createBitmap(SCAN_SIZE, SCAN_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float center = SCAN_SIZE / 2f;
        float radius = SCAN_SIZE / 2f - 20;

        // 绘制扇形扫描区域
        canvas.save();
        // Only the sector is rotated; restore puts the canvas back before the rings are drawn.
        canvas.rotate(angle, center, center);

        // 渐变扇形
        int[] sweepColors = {
                Color.argb(80, 33, 150, 243),
                Color.argb(20, 33, 150, 243),
                Color.argb(0, 33, 150, 243)
        };
        float[] positions = {0f, 0.5f, 1f};

        // Alpha 80 at the center, 20 halfway out and 0 at the rim, so the sector fades outward.
        RadialGradient sweepGradient = new RadialGradient(center, center, radius, sweepColors, positions, Shader.TileMode.CLAMP);
        paint.setShader(sweepGradient);
        paint.setStyle(Paint.Style.FILL);

        // 绘制60度扇形
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        // A 60 degree wedge from -30 to +30, where 0 points right on the canvas, turned by the
        // rotate above.
        canvas.drawArc(oval, -30, 60, true, paint);

        canvas.restore();

        // 绘制雷达圈
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(40, 33, 150, 243));
        paint.setStrokeWidth(1);

        for (int i = 1; i <= 3; i++) {
            // Ring radii are 126.7, 253.3 and 380 px.
            canvas.drawCircle(center, center, radius * i / 3, paint);
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // ==================== 动画相关 ====================

    /**
     * 启动水波纹动画
     */
    private void startPulseAnimation(int userIconResId) {
        // Cancelling the old animator stops its listener, so only one listener updates the marker.
        if (mPulseAnimator != null) {
            mPulseAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // Runs from 0 to 1 in each repeat; the linear interpolator makes the rings grow at a
            // steady speed.
            float progress = animation.getAnimatedFraction();
            // Frames that arrive after clearAll has set the marker to null do nothing.
            if (mUserMarker != null) {
                BitmapDescriptor newIcon = createPulseIcon(progress, userIconResId);
                mUserMarker.setIcon(newIcon);
            }
        });
        animator.start();
        mPulseAnimator = animator;
    }

    /**
     * 启动雷达扫描动画
     */
    private void startScanAnimation() {
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
        }
        // 0 to 360 degrees in 4 s is 90 degrees per second, repeating without end.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(SCAN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float angle = (float) animation.getAnimatedValue();
            if (mScanMarker != null) {
                BitmapDescriptor newIcon = createScanIcon(angle);
                mScanMarker.setIcon(newIcon);
            }
        });
        animator.start();
        mScanAnimator = animator;
    }

    // ==================== 控制方法 ====================

    /**
     * 标记为运行状态
     */
    public void startAll() {
        // The animators are started by setUserLocation and addScanRadar; this method does not
        // restart them after stopAll.
        mIsRunning = true;
        // 动画已自动启动
    }

    /**
     * 停止所有动画
     */
    public void stopAll() {
        mIsRunning = false;
        // Cancelling leaves both markers on the map showing their last frame.
        if (mPulseAnimator != null) {
            mPulseAnimator.cancel();
        }
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
        }
    }

    /**
     * 显示指定车辆
     */
    public void showCar(String carId) {
        // An unknown id, or an entry with no marker, is ignored.
        CarMarker carMarker = mCarMarkers.get(carId);
        if (carMarker != null && carMarker.marker != null) {
            carMarker.marker.setVisible(true);
            carMarker.visible = true;
        }
    }

    /**
     * 隐藏指定车辆
     */
    public void hideCar(String carId) {
        CarMarker carMarker = mCarMarkers.get(carId);
        if (carMarker != null && carMarker.marker != null) {
            carMarker.marker.setVisible(false);
            carMarker.visible = false;
        }
    }

    /**
     * 显示所有车辆
     */
    public void showAllCars() {
        // Updates the visible flag too, so highlightCar treats every car as visible again.
        for (CarMarker carMarker : mCarMarkers.values()) {
            if (carMarker.marker != null) {
                carMarker.marker.setVisible(true);
                carMarker.visible = true;
            }
        }
    }

    /**
     * 隐藏所有车辆
     */
    public void hideAllCars() {
        for (CarMarker carMarker : mCarMarkers.values()) {
            if (carMarker.marker != null) {
                carMarker.marker.setVisible(false);
                carMarker.visible = false;
            }
        }
    }

    /**
     * 设置车辆点击监听器
     */
    public void setOnCarClickListener(OnCarClickListener listener) {
        this.mCarClickListener = listener;
    }

    /**
     * 清理所有资源
     */
    public void clearAll() {
        // Cancelling the animators first means no frame can draw into the pulse cache after it is
        // recycled below.
        stopAll();

        // 移除用户标记
        if (mUserMarker != null) {
            mUserMarker.remove();
            mUserMarker = null;
        }

        // 移除所有车辆标记
        for (CarMarker carMarker : mCarMarkers.values()) {
            if (carMarker.marker != null) {
                carMarker.marker.remove();
            }
            if (carMarker.icon != null) {
                // Car icons are recycled here along with their markers.
                carMarker.icon.recycle();
            }
        }
        // Emptying the map makes getCarCount 0 and lets the same ids be added again.
        mCarMarkers.clear();

        // 移除扫描标记
        if (mScanMarker != null) {
            mScanMarker.remove();
            mScanMarker = null;
        }

        // 释放Bitmap
        if (mPulseCache != null && !mPulseCache.isRecycled()) {
            // After this, mPulseCache is recycled; a later setUserLocation makes a new one.
            mPulseCache.recycle();
        }
    }

    /**
     * 地图点击事件处理
     */
    private void initMapClick() {
        // Returns true only for a car marker; clicks on any other marker, such as the user or scan
        // marker, return false.
        mBaiduMap.setOnMarkerClickListener(marker -> {
            CarInfo carInfo = findCarByMarker(marker);
            if (carInfo != null) {
                if (mCarClickListener != null) {
                    mCarClickListener.onCarClick(carInfo);
                }
                // 高亮选中的车辆
                highlightCar(carInfo.id);
                return true;
            }
            return false;
        });
    }

    /**
     * 通过标记查找车辆
     */
    private CarInfo findCarByMarker(Marker marker) {
        // Matches by reference, scanning every car, so the cost grows with the number of cars.
        if (marker == null) return null;
        for (CarMarker carMarker : mCarMarkers.values()) {
            if (carMarker.marker == marker) {
                return carMarker.info;
            }
        }
        return null;
    }

    /**
     * 通过位置查找车辆
     */
    private CarInfo findCarByPosition(LatLng position) {
        if (position == null) return null;
        // Returns the first match in HashMap order, which has no set sequence when several cars
        // share a position.
        for (CarMarker carMarker : mCarMarkers.values()) {
            if (carMarker.info != null && isSamePosition(carMarker.info.position, position)) {
                return carMarker.info;
            }
        }
        return null;
    }

    /**
     * 判断两个位置是否相同
     */
    private boolean isSamePosition(LatLng p1, LatLng p2) {
        // Both coordinates must be within 0.00001 degrees: points 0.000005 apart match, and points
        // 0.00002 apart do not.
        return Math.abs(p1.latitude - p2.latitude) < 0.00001 &&
                Math.abs(p1.longitude - p2.longitude) < 0.00001;
    }

    /**
     * 高亮显示指定车辆
     */
    public void highlightCar(String carId) {
        // 先恢复所有车辆的正常状态
        for (CarMarker carMarker : mCarMarkers.values()) {
            // Only visible cars are reset to 1.0, so a hidden car keeps any scale it had.
            if (carMarker.marker != null && carMarker.visible) {
                carMarker.marker.setScale(1.0f);
            }
        }

        // 高亮选中的车辆
        CarMarker carMarker = mCarMarkers.get(carId);
        if (carMarker != null && carMarker.marker != null) {
            // The chosen car is drawn 1.3 times larger; an unknown id only resets the others.
            carMarker.marker.setScale(1.3f);
        }
    }

    /**
     * 是否正在运行
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * 获取当前车辆数量
     */
    public int getCarCount() {
        // Counts hidden cars too, since hiding does not remove entries.
        return mCarMarkers.size();
    }
}
