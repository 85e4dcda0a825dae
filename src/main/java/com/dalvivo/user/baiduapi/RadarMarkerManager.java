/*
 * Keeps a registry of Baidu map markers, keyed by a caller-supplied id, that are either plain icon
 * markers or radar markers whose icon is a pulsing bitmap redrawn every frame. Adding a marker
 * places an overlay on the BaiduMap and stores the data object and the overlay under the same id
 * in two maps. startRadarAnimation drives a repeating 0-to-1 fraction. Each frame redraws one
 * bitmap per visible radar marker, swaps it in and recycles the previous descriptor. The show,
 * hide and type filters set the overlay and the data object's visible flag together, and removal
 * recycles the icons the manager holds.
 */
package com.dalvivo.user.baiduapi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * 雷达标记图层管理器
 * 
 * 管理百度地图中带雷达扩散效果的标记点
 * 
 * 使用方式：
 * RadarMarkerManager manager = new RadarMarkerManager(context, baiduMap);
 * manager.addRadarMarker(marker);
 * manager.addNormalMarker(marker, icon);
 * manager.showAllRadarMarkers();
 * manager.hideAllRadarMarkers();
 * 
 */
public class RadarMarkerManager {
    
    private static final String TAG = "RadarMarkerManager";
    
    // 雷达效果配置
    private static final int RADAR_SIZE = 200;           // 雷达图标大小
    /**
     * Rings are spaced 1/RIPPLE_COUNT of a cycle apart, so with 3 rings and a 2000 ms cycle a new
     * ring leaves the centre about every 667 ms.
     */
    private static final int RIPPLE_COUNT = 3;           // 扩散圈数量
    /**
     * Length of one animator cycle, during which each ring grows from the inner to the outer
     * radius once.
     */
    private static final long RIPPLE_DURATION = 2000;    // 单圈扩散时长(ms)
    private static final long RIPPLE_DELAY = 600;        // 圈之间的延迟(ms)
    private static final int CENTER_COLOR = 0xFF4CAF50;  // 中心点颜色
    private static final int RIPPLE_COLOR = 0xFF4CAF50; // 扩散圈颜色
    
    private Context mContext;
    private BaiduMap mBaiduMap;
    
    // 存储所有标记
    private Map<String, RadarMarker> mRadarMarkers = new HashMap<>();
    
    // 百度Marker映射（用于删除）
    private Map<String, Marker> mBaiduMarkers = new HashMap<>();
    
    // 动画控制
    private ValueAnimator mAnimator;
    /**
     * Set on start and cleared on stop; this flag is the only guard against creating a second
     * animator.
     */
    private boolean mIsRadarRunning = false;
    
    /**
     * 标记数据类
     */
    public static class RadarMarker {
        public String id;              // 标记ID
        public LatLng position;        // 位置
        public String title;           // 标题
        public int type;               // 类型：0-普通，1-带雷达
        /**
         * The show/hide methods keep this in step with the overlay, and the animation skips radar
         * markers whose flag is false.
         */
        public boolean visible;        // 是否可见
        public BitmapDescriptor icon;  // 图标
        /**
         * Descriptor currently shown by a radar marker; each animation frame replaces and recycles
         * it.
         */
        public BitmapDescriptor radarIcon; // 雷达图标（用于动画）
        public Object extra;           // 额外数据
        /**
         * Overlay returned by the map, null until an add method runs; every show/hide call skips
         * markers where it is null.
         */
        public Marker baiduMarker;     // 百度Marker
        
        /**
         * New markers start visible; the add methods set the type and the icons.
         */
        public RadarMarker(String id, LatLng position, String title) {
            this.id = id;
            this.position = position;
            this.title = title;
            this.visible = true;
        }
    }
    
    /**
     * Overlays are added to the given map; the context is only stored.
     */
    public RadarMarkerManager(Context context, BaiduMap baiduMap) {
        mContext = context;
        mBaiduMap = baiduMap;
    }
    
    // ==================== 添加标记 ====================
    
    /**
     * 添加带雷达效果的标记
     * @param data 标记数据
     */
    public void addRadarMarker(RadarMarker data) {
        // A marker already here under this id is replaced, so its overlay and icons go first.
        removeMarker(data.id);
        // Type 1 is what the animation loop and the radar-only show/hide methods filter on.
        data.type = 1;
        // 生成雷达图标
        data.radarIcon = BitmapDescriptorFactory.fromBitmap(createRadarBitmap(0));
        
        // 创建百度标记
        MarkerOptions options = new MarkerOptions()
                .position(data.position)
                .icon(data.radarIcon)
                .anchor(0.5f, 0.5f)
                .zIndex(100)
                .animateType(MarkerOptions.MarkerAnimateType.none);  // 禁用默认动画
        
        // Until the animation runs, the marker shows the progress-0 frame: rings at radii 12, 38
        // and 64 around the centre dot.
        Marker baiduMarker = (Marker) mBaiduMap.addOverlay(options);
        // Kept on the data object so the animation and the show/hide calls reach the overlay
        // without a lookup in the second map.
        data.baiduMarker = baiduMarker;
        
        // Both maps are keyed by id; an earlier marker with this id was removed above.
        mRadarMarkers.put(data.id, data);
        mBaiduMarkers.put(data.id, baiduMarker);
    }
    
    /**
     * 添加普通标记
     * @param data 标记数据
     * @param icon 图标
     */
    public void addNormalMarker(RadarMarker data, BitmapDescriptor icon) {
        // A marker already here under this id is replaced; only its overlay goes, since the
        // caller may pass the same icon again.
        if (mBaiduMarkers.containsKey(data.id)) {
            mBaiduMarkers.get(data.id).remove();
        }
        // The manager now holds this descriptor: removeMarker and clearAll recycle it.
        data.icon = icon;
        // Type 0 keeps the marker out of the animation and out of the radar-only show/hide
        // methods.
        data.type = 0;
        
        // 创建百度标记
        MarkerOptions options = new MarkerOptions()
                .position(data.position)
                .icon(icon)
                .anchor(0.5f, 1.0f)  // 底部中心
                .title(data.title);
        
        Marker baiduMarker = (Marker) mBaiduMap.addOverlay(options);
        data.baiduMarker = baiduMarker;
        
        // Both maps get the same id, so getMarkerData and getBaiduMarker stay in step.
        mRadarMarkers.put(data.id, data);
        mBaiduMarkers.put(data.id, baiduMarker);
    }
    
    // ==================== 雷达动画 ====================
    
    /**
     * 启动雷达动画
     */
    public void startRadarAnimation() {
        // A second call while running does nothing, so only one animator feeds frames at a time.
        if (mIsRadarRunning) return;
        
        mIsRadarRunning = true;
        
        // 使用主线程定时更新
        mAnimator = ValueAnimator.ofFloat(0, 1);
        // One cycle of the fraction covers RIPPLE_DURATION, and INFINITE repeats restart it at 0.
        // The ring offsets in createRadarBitmap make the restart look continuous, because progress
        // 1 wraps to 0 just as a ring fades to alpha 0.
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing makes ring radius and fade change at a constant rate.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            // The fraction runs from 0 to 1 within each repeat and is passed unchanged to every
            // radar marker, so all of them pulse in step.
            float progress = animation.getAnimatedFraction();
            updateAllRadarMarkers(progress);
        });
        // Frames are delivered on the thread that calls start, which must have a Looper.
        mAnimator.start();
    }
    
    /**
     * 停止雷达动画
     */
    public void stopRadarAnimation() {
        // Icons stay frozen at the last drawn frame; when nothing is running, this only clears the
        // flag.
        mIsRadarRunning = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
    
    /**
     * 更新所有雷达标记
     */
    private void updateAllRadarMarkers(float progress) {
        // Iterates the live map, so markers added or shown while running join on the next frame,
        // and hidden ones keep their last frame.
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.type == 1 && marker.visible && marker.baiduMarker != null) {
                // 生成新的雷达图标
                BitmapDescriptor newIcon = BitmapDescriptorFactory.fromBitmap(
                        createRadarBitmap(progress));
                
                // 更新百度标记
                marker.baiduMarker.setIcon(newIcon);
                
                // 回收旧的雷达图标
                if (marker.radarIcon != null) {
                    // The new descriptor is set on the overlay before the old one is recycled, so
                    // the overlay is never left pointing at a freed descriptor between the two
                    // steps.
                    marker.radarIcon.recycle();
                }
                marker.radarIcon = newIcon;
            }
        }
    }
    
    /**
     * 创建雷达效果位图
     */
    private Bitmap createRadarBitmap(float progress) {
        // Each call allocates a fresh 200x200 ARGB bitmap that stays transparent outside the drawn
        // circles.
        Bitmap bitmap = Bitmap.createBitmap(RADAR_SIZE, RADAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        int centerX = RADAR_SIZE / 2;
        int centerY = RADAR_SIZE / 2;
        // With RADAR_SIZE 200 the centre is (100,100) and rings grow from radius 12 to 90, leaving
        // a 10 px margin inside the bitmap edge.
        int maxRadius = RADAR_SIZE / 2 - 10;
        int minRadius = 12;
        
        // 绘制多个扩散圈
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Worked example at progress 0.5: ring 0 is at 0.5 (radius 51, alpha 90), ring 1 at
            // 0.833 (radius 77, alpha 30), and ring 2 wraps from 1.167 to 0.167 (radius 25, alpha
            // 150).
            float rippleProgress = (progress + i * (1f / RIPPLE_COUNT)) % 1f;
            float radius = minRadius + (maxRadius - minRadius) * rippleProgress;
            // Opacity falls linearly from 180 at the inner radius to 0 at the outer radius; the
            // fill uses a third of it and the outline all of it.
            int alpha = (int) (180 * (1 - rippleProgress));
            
            // 填充圈
            paint.setStyle(Paint.Style.FILL);
            // setColor resets alpha to the colour's own value, so setAlpha has to come after it.
            paint.setColor(RIPPLE_COLOR);
            paint.setAlpha(alpha / 3);
            canvas.drawCircle(centerX, centerY, radius, paint);
            
            // 边线
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        
        // 绘制中心点
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CENTER_COLOR);
        paint.setAlpha(255);
        // Green at radius 15, then white at 12, then green at 4.8, drawn over the rings, gives a
        // green dot inside a white ring with a 3 px green rim.
        canvas.drawCircle(centerX, centerY, 15, paint);
        
        // 白色边框
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, 12, paint);
        
        // 中心点内部
        paint.setColor(CENTER_COLOR);
        canvas.drawCircle(centerX, centerY, 4.8f, paint);
        
        return bitmap;
    }
    
    // ==================== 显示/隐藏 ====================
    
    /**
     * 显示标记
     */
    public void showMarker(String id) {
        // Unknown ids and markers without an overlay are ignored.
        RadarMarker marker = mRadarMarkers.get(id);
        if (marker != null && marker.baiduMarker != null) {
            marker.baiduMarker.setVisible(true);
            marker.visible = true;
        }
    }
    
    /**
     * 隐藏标记
     */
    public void hideMarker(String id) {
        RadarMarker marker = mRadarMarkers.get(id);
        if (marker != null && marker.baiduMarker != null) {
            marker.baiduMarker.setVisible(false);
            marker.visible = false;
        }
    }
    
    /**
     * 切换标记显示/隐藏
     */
    public void toggleMarker(String id) {
        RadarMarker marker = mRadarMarkers.get(id);
        if (marker != null && marker.baiduMarker != null) {
            // Reads the overlay's own visibility rather than the visible flag, then writes both.
            boolean newVisible = !marker.baiduMarker.isVisible();
            marker.baiduMarker.setVisible(newVisible);
            marker.visible = newVisible;
        }
    }
    
    /**
     * 显示所有雷达标记
     */
    public void showAllRadarMarkers() {
        for (RadarMarker marker : mRadarMarkers.values()) {
            // Only type 1 markers change; plain markers keep their current state.
            if (marker.type == 1 && marker.baiduMarker != null) {
                marker.baiduMarker.setVisible(true);
                marker.visible = true;
            }
        }
    }
    
    /**
     * 隐藏所有雷达标记
     */
    public void hideAllRadarMarkers() {
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.type == 1 && marker.baiduMarker != null) {
                marker.baiduMarker.setVisible(false);
                marker.visible = false;
            }
        }
    }
    
    /**
     * 显示所有标记
     */
    public void showAllMarkers() {
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.baiduMarker != null) {
                marker.baiduMarker.setVisible(true);
                marker.visible = true;
            }
        }
    }
    
    /**
     * 隐藏所有标记
     */
    public void hideAllMarkers() {
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.baiduMarker != null) {
                marker.baiduMarker.setVisible(false);
                marker.visible = false;
            }
        }
    }
    
    /**
     * 显示指定类型标记
     * @param type 类型：0-普通, 1-雷达
     */
    public void showByType(int type) {
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.baiduMarker != null) {
                // Every marker with an overlay is set, and those of another type are hidden, so a
                // type that matches no marker hides everything.
                boolean visible = (marker.type == type);
                marker.baiduMarker.setVisible(visible);
                marker.visible = visible;
            }
        }
    }
    
    // ==================== 删除标记 ====================
    
    /**
     * 移除标记
     */
    public void removeMarker(String id) {
        // An unknown id leaves the data map alone, but any entry in the overlay map is still
        // dropped below.
        RadarMarker marker = mRadarMarkers.remove(id);
        if (marker != null) {
            // 从地图移除
            if (marker.baiduMarker != null) {
                marker.baiduMarker.remove();
            }
            
            // 回收图标
            if (marker.radarIcon != null) {
                marker.radarIcon.recycle();
            }
            if (marker.icon != null) {
                marker.icon.recycle();
            }
        }
        // Cleared even when no data entry existed, so the overlay map never keeps an id the data
        // map lacks after this call.
        mBaiduMarkers.remove(id);
    }
    
    /**
     * 清除所有标记
     */
    public void clearAll() {
        // Because the animation stops here, radar markers added afterwards stay still until
        // startRadarAnimation is called again.
        stopRadarAnimation();
        
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.baiduMarker != null) {
                marker.baiduMarker.remove();
            }
            if (marker.radarIcon != null) {
                marker.radarIcon.recycle();
            }
            if (marker.icon != null) {
                marker.icon.recycle();
            }
        }
        
        mRadarMarkers.clear();
        mBaiduMarkers.clear();
    }
    
    // ==================== 查询 ====================
    
    /**
     * 获取标记数据
     */
    public RadarMarker getMarkerData(String id) {
        // Returns the live object; changing its fields does not update the overlay.
        return mRadarMarkers.get(id);
    }
    
    /**
     * 获取百度标记
     */
    public Marker getBaiduMarker(String id) {
        return mBaiduMarkers.get(id);
    }
    
    /**
     * 获取标记数量
     */
    public int getMarkerCount() {
        // Counts plain and radar markers alike.
        return mRadarMarkers.size();
    }
    
    /**
     * 雷达动画是否运行中
     */
    public boolean isRadarRunning() {
        return mIsRadarRunning;
    }
}
