// Stand-in for the Baidu map SDK's UiSettings (the SDK is not available from a registry):
// nothing is drawn or touched here, so the gesture switches the app sets have nothing to act on.
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setEnlargeCenterWithDoubleClickEnable(boolean enabled) {
    }
}
