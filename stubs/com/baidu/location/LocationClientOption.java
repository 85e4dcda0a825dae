// Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not available from a
// registry): keeps whether GPS may be used; the fix is the device's last known location in the
// coordinates it has, once per request, so mode, coordinate type, scan span and address change
// nothing here.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
