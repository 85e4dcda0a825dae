// Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not available from a registry):
// holds a marker icon's bitmap, or the resource id when the resource could not be decoded.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The icon's bitmap; null once recycled, or when a resource could not be decoded. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id given to fromResource, 0 for fromBitmap. */
    public int getResourceId() {
        return resourceId;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
