package com.dalvivo.user;

import android.widget.ListView;

/**
 * Receives one wheel change from QueryDetailsNewWheelRunnable, with its arguments in the same order.
 */
public interface QueryDetailsNewWheelListener {
    void onWheelChanged(int[] indices1, int wheel1Index, int wheel2Index, int wheel3Index, int[] indices2, String[] labels1, QueryDetailsNewWheelAdapter[] adapters1, ListView list1, int[] indices3, String[] labels2, QueryDetailsNewWheelAdapter[] adapters2, ListView list2, int[] indices4);
}
