/*
 * Draws an animated radar icon for markers on a Baidu map and keeps the markers by id. Each icon
 * is painted onto one shared 800x800 bitmap and copied into a new BitmapDescriptor, so every
 * marker holds its own snapshot. startRadarAnimation drives a repeating two-second progress from 0
 * to 1, and each update redraws the icon of every visible marker. The show and hide methods keep
 * each RadarMarker's visible flag in step with its overlay. clearAll stops the animation, removes
 * every overlay and recycles the shared bitmap, which addRadarMarker rebuilds when needed.
 */
package com.dalvivo.user.baiduapi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class BigRadarMarkerManager {

    // 常量
    private static final int RADAR_SIZE = 800;           // 雷达图标尺寸（像素）
    /**
     * Ten rings spaced a tenth of a cycle apart, so at any moment the rings sit at evenly spread
     * stages of expansion.
     */
    private static final int RIPPLE_COUNT = 10;          // 波纹数量
    /**
     * Length of one animator cycle, which is also the time one ring takes to grow from its minimum
     * to its maximum radius.
     */
    private static final long RIPPLE_DURATION = 2000;    // 一个波纹完整扩散时间（毫秒）
    private static final long RIPPLE_DELAY = 500;        // 相邻波纹的延迟

    // 颜色
    private static final int CENTER_COLOR = Color.parseColor("#00E676");
    private static final int RIPPLE_START_COLOR = Color.parseColor("#00E676");
    private static final int RIPPLE_END_COLOR = Color.parseColor("#00E676");

    private Context mContext;
    private BaiduMap mBaiduMap;
    /**
     * Keyed by RadarMarker.id; addRadarMarker replaces any entry that has the same id.
     */
    private Map<String, RadarMarker> mRadarMarkers = new HashMap<>();
    private ValueAnimator mAnimator;
    /**
     * Guards startRadarAnimation against creating a second animator; stopRadarAnimation resets it.
     */
    private boolean mIsRadarRunning = false;

    // 缓存的位图和画布（复用）
    private Bitmap mCacheBitmap;
    /**
     * Draws into mCacheBitmap, so it must be rebuilt together with that bitmap, which initCache
     * does.
     */
    private Canvas mCacheCanvas;
    private Paint mCachePaint;

    // 雷达标记数据类
    public static class RadarMarker {
        public String id;
        public LatLng position;
        public Marker baiduMarker;
        public String title;
        public Object extra;
        /**
         * Mirrors the overlay's visibility; updateAllMarkers skips markers where it is false, so
         * hidden markers keep their last frame.
         */
        public boolean visible = true;
        /**
         * Icon last set on the overlay; addRadarMarker and clearAll recycle it.
         */
        public BitmapDescriptor currentIcon;

        public RadarMarker(String id, LatLng position, String title) {
            this.id = id;
            this.position = position;
            this.title = title;
        }
    }

    public BigRadarMarkerManager(Context context, BaiduMap baiduMap) {
        // Only the application context is kept, so the manager does not hold on to an activity.
        mContext = context.getApplicationContext();
        mBaiduMap = baiduMap;
        // The shared bitmap exists from construction, so createRadarIcon works as soon as the
        // first marker is added.
        initCache();
    }

    /**
     * 初始化缓存（复用位图和画布）
     */
    private void initCache() {
        mCacheBitmap = Bitmap.createBitmap(RADAR_SIZE, RADAR_SIZE, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCacheBitmap);
        mCachePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 添加雷达标记
     */
    public void addRadarMarker(RadarMarker markerData) {
        // clearAll recycles the shared bitmap, so a later marker draws on a fresh one.
        if (mCacheBitmap.isRecycled()) {
            initCache();
        }
        // A marker already here under this id is replaced, so its overlay and icon go first.
        RadarMarker old = mRadarMarkers.get(markerData.id);
        if (old != null) {
            // Entries enter the map only through this method, which sets both the overlay and the
            // icon before storing them.
            old.baiduMarker.remove();
            old.currentIcon.recycle();
        }
        // 创建初始图标
        BitmapDescriptor initialIcon = createRadarIcon(0);
        markerData.currentIcon = initialIcon;

        // Anchor 0.5, 0.5 puts the bitmap's center, where the dot is drawn, on the position;
        // zIndex 100 raises it above overlays with a lower z-index.
        MarkerOptions options = new MarkerOptions()
                .position(markerData.position)
                .icon(initialIcon)
                .anchor(0.5f, 0.5f)
                .zIndex(100)
                .flat(false);

        // The cast assumes addOverlay returns a Marker for MarkerOptions.
        markerData.baiduMarker = (Marker) mBaiduMap.addOverlay(options);
        // Storing only after the overlay exists means every entry added here has a non-null
        // baiduMarker for updateAllMarkers.
        mRadarMarkers.put(markerData.id, markerData);
    }


    /**
     * 创建雷达图标（单个，用于复用）
     */
    private BitmapDescriptor createRadarIcon(float animProgress) {
        // Clearing to fully transparent removes the previous frame, since the rings and the dot
        // are drawn over whatever the bitmap already holds.
        mCacheBitmap.eraseColor(0);

        // 绘制多层波纹
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each ring is shifted by i/10 and wrapped with % 1; e.g. progress 0.35 gives ring 3
            // the value 0.65 and ring 7 the value 0.05, so the rings restart at the center one
            // after another.
            float rippleOffset = i / (float) RIPPLE_COUNT;
            float rippleProgress = (animProgress + rippleOffset) % 1f;
            // Rings grow from radius 26, the size of the dot, to 380, leaving a 20-pixel margin
            // inside the 400-pixel half width.
            drawRipple(mCacheCanvas,
                    RADAR_SIZE / 2f, // 中心X
                    RADAR_SIZE / 2f, // 中心Y
                    RADAR_SIZE / 2f - 20,
                    26f,
                    rippleProgress
            );
        }
        // 绘制中心点
        drawCenterPoint(mCacheCanvas,
                RADAR_SIZE / 2f,
                RADAR_SIZE / 2f,
                26f
        );

        // 返回位图描述符（这里需要复制因为mCacheBitmap会被复用）
        return BitmapDescriptorFactory.fromBitmap(mCacheBitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * 绘制单个波纹
     */
    private void drawRipple(Canvas canvas, float centerX, float centerY,
                            float maxRadius, float minRadius, float progress) {
        // Linear growth: at progress 0.65, radius = 26 + (380 - 26) * 0.65 ≈ 256.1.
        float radius = minRadius + (maxRadius - minRadius) * progress;

        // 透明度衰减
        int alpha = (int) (200 * (1 - progress * 0.9f));

        // 渐变效果
        RadialGradient gradient = new RadialGradient(
                centerX, centerY, radius,
                new int[]{
                        Color.argb(alpha, 0, 230, 118),
                        Color.argb((int) (alpha * 0.5), 0, 230, 118),
                        Color.argb(0, 0, 230, 118)
                },
                new float[]{0f, 0.6f, 1f},
                Shader.TileMode.CLAMP
        );

        // Alpha falls from 200 at progress 0 to 20 at progress 1, e.g. 83 at 0.65; the fill fades
        // from that alpha at the center to half of it at 60% of the radius and to clear at the
        // edge.
        mCachePaint.setShader(gradient);
        // The previous ripple's lines left their alpha on the paint; the gradient carries its own.
        mCachePaint.setAlpha(255);
        mCachePaint.setStyle(Paint.Style.FILL);
        // All rings land in the same bitmap, so where translucent fills overlap near the center
        // they build up.
        canvas.drawCircle(centerX, centerY, radius, mCachePaint);

        // 绘制波纹边框
        mCachePaint.setShader(null);
        // With the shader cleared just above, the outline uses the plain color set next, at 80% of
        // the ring's alpha.
        mCachePaint.setStyle(Paint.Style.STROKE);
        mCachePaint.setStrokeWidth(3);
        mCachePaint.setColor(Color.argb((int) (alpha * 0.8), 0, 255, 136));
        canvas.drawCircle(centerX, centerY, radius, mCachePaint);

        // 绘制内部细线
        mCachePaint.setStrokeWidth(1);
        mCachePaint.setColor(Color.argb((int) (alpha * 0.4), 255, 255, 255));
        // A fainter white line at 85% of the radius, drawn at 40% of the ring's alpha.
        canvas.drawCircle(centerX, centerY, radius * 0.85f, mCachePaint);
    }

    /**
     * 绘制中心点
     */
    private void drawCenterPoint(Canvas canvas, float centerX, float centerY, float radius) {
        // drawRipple leaves the shader null, so these fills use the solid colors set below.
        mCachePaint.setStyle(Paint.Style.FILL);

        // 外圈光晕
        mCachePaint.setColor(Color.argb(60, 0, 230, 118));
        // Circles go largest first so each smaller one covers the middle of the last: halos at
        // radius 41 and 32, a white disc at 26 and a green core at about 11.7.
        canvas.drawCircle(centerX, centerY, radius + 15, mCachePaint);

        // 中间光晕
        mCachePaint.setColor(Color.argb(180, 0, 230, 118));
        canvas.drawCircle(centerX, centerY, radius + 6, mCachePaint);

        // 白色中心
        mCachePaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, radius, mCachePaint);

        // 绿色内心
        mCachePaint.setColor(CENTER_COLOR);
        canvas.drawCircle(centerX, centerY, radius * 0.45f, mCachePaint);

        // 高光点
        mCachePaint.setColor(Color.argb(200, 255, 255, 255));
        // The highlight sits up and to the left of center by 15% of the radius, about 3.9 pixels,
        // and has that same radius.
        canvas.drawCircle(centerX - radius * 0.15f, centerY - radius * 0.15f, radius * 0.15f, mCachePaint);
    }

    /**
     * 启动雷达动画（只启动一次）
     */
    public void startRadarAnimation() {
        // A second call while running returns early, so only one animator drives the updates.
        if (mIsRadarRunning) return;
        mIsRadarRunning = true;

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(RIPPLE_DURATION);
        // Repeats until stopRadarAnimation or clearAll cancels it.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing keeps the fraction proportional to elapsed time, so the rings expand at a
        // constant rate.
        mAnimator.setInterpolator(new LinearInterpolator());

        mAnimator.addUpdateListener(animation -> {
            // The fraction restarts at 0 on each repeat; because the ring offsets are multiples of
            // 0.1 and wrap with % 1, the frame at 1 equals the frame at 0, so the loop shows no
            // jump.
            float progress = animation.getAnimatedFraction();
            updateAllMarkers(progress);
        });

        mAnimator.start();
    }

    /**
     * 停止雷达动画
     */
    public void stopRadarAnimation() {
        mIsRadarRunning = false;
        if (mAnimator != null) {
            // Cancelling leaves each overlay on its last drawn frame; nulling lets a later start
            // build a fresh animator.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * 更新所有标记
     */
    private void updateAllMarkers(float progress) {
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.visible && marker.baiduMarker != null) {
                // createRadarIcon runs once per visible marker, so each frame copies the shared
                // bitmap as many times as there are visible markers, all with the same picture.
                BitmapDescriptor newIcon = createRadarIcon(progress);
                marker.baiduMarker.setIcon(newIcon);
                marker.currentIcon = newIcon;
            }
        }
    }

    public void showMarker(String markerId) {
        RadarMarker marker = mRadarMarkers.get(markerId);
        if (marker != null && marker.baiduMarker != null) {
            marker.baiduMarker.setVisible(true);
            marker.visible = true;
        }
    }

    public void hideMarker(String markerId) {
        RadarMarker marker = mRadarMarkers.get(markerId);
        if (marker != null && marker.baiduMarker != null) {
            marker.baiduMarker.setVisible(false);
            marker.visible = false;
        }
    }

    public void toggleMarker(String markerId) {
        RadarMarker marker = mRadarMarkers.get(markerId);
        if (marker != null && marker.baiduMarker != null) {
            // The new state is read from the overlay itself rather than from the visible flag, and
            // the flag is then set to match.
            boolean newState = !marker.baiduMarker.isVisible();
            marker.baiduMarker.setVisible(newState);
            marker.visible = newState;
        }
    }

    public void showAll() {
        for (RadarMarker marker : mRadarMarkers.values()) {
            // Entries without an overlay are skipped and keep their flag unchanged.
            if (marker.baiduMarker != null) {
                marker.baiduMarker.setVisible(true);
                marker.visible = true;
            }
        }
    }

    public void hideAll() {
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.baiduMarker != null) {
                marker.baiduMarker.setVisible(false);
                marker.visible = false;
            }
        }
    }

    /**
     * After this, the shared bitmap is recycled; a later addRadarMarker makes a new one.
     */
    public void clearAll() {
        // Stopping first keeps the update listener from drawing into the bitmap that is recycled
        // below.
        stopRadarAnimation();
        for (RadarMarker marker : mRadarMarkers.values()) {
            if (marker.baiduMarker != null) {
                marker.baiduMarker.remove();
            }
            if (marker.currentIcon != null) {
                // Only the descriptor each marker holds now is recycled.
                marker.currentIcon.recycle();
            }
        }
        // After clearing, getCount returns 0 and addRadarMarker finds no old entry for any id.
        mRadarMarkers.clear();
        // The check lets clearAll run more than once without recycling a bitmap that is already
        // recycled.
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
        }
    }

    public boolean isRunning() {
        // True from startRadarAnimation until stopRadarAnimation or clearAll.
        return mIsRadarRunning;
    }

    public int getCount() {
        return mRadarMarkers.size();
    }
}
