// Stand-in for the Baidu map SDK's MapView (the SDK is not available from a registry):
// a plain View (nothing is drawn, no tiles) that owns one BaiduMap holding the map's state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // no controls are drawn
    }

    public void showScaleControl(boolean show) {
        // no scale bar is drawn
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
