/*
 * Holds a wheel update so it can be run later as a Runnable. The constructor captures the listener
 * and thirteen values: three wheel indices, four index arrays, two label arrays, two adapter
 * arrays and two ListViews. run() passes them unchanged and in the same order to
 * QueryDetailsNewWheelListener.onWheelChanged, which lets the call be queued and made afterwards.
 */
package com.dalvivo.user;

import android.widget.ListView;

public final class QueryDetailsNewWheelRunnable implements Runnable {
    /**
     * Every field is final and set once. The arrays are held by reference, so any change made to
     * them between construction and run() is seen by onWheelChanged.
     */
    private final QueryDetailsNewWheelListener listener;
    private final int[] indices1;
    private final int wheel1Index;
    private final int wheel2Index;
    private final int wheel3Index;
    private final int[] indices2;
    private final String[] labels1;
    private final QueryDetailsNewWheelAdapter[] adapters1;
    private final ListView list1;
    private final int[] indices3;
    private final String[] labels2;
    private final QueryDetailsNewWheelAdapter[] adapters2;
    private final ListView list2;
    private final int[] indices4;

    public QueryDetailsNewWheelRunnable(QueryDetailsNewWheelListener listener, int[] indices1, int wheel1Index, int wheel2Index, int wheel3Index, int[] indices2, String[] labels1, QueryDetailsNewWheelAdapter[] adapters1, ListView list1, int[] indices3, String[] labels2, QueryDetailsNewWheelAdapter[] adapters2, ListView list2, int[] indices4) {
        this.listener = listener;
        this.indices1 = indices1;
        this.wheel1Index = wheel1Index;
        this.wheel2Index = wheel2Index;
        this.wheel3Index = wheel3Index;
        this.indices2 = indices2;
        this.labels1 = labels1;
        this.adapters1 = adapters1;
        this.list1 = list1;
        this.indices3 = indices3;
        this.labels2 = labels2;
        this.adapters2 = adapters2;
        this.list2 = list2;
        this.indices4 = indices4;
    }

    @Override
    public final void run() {
        // Several parameters share a type, so swapping two of them would still compile; this order
        // must match onWheelChanged's parameter list exactly.
        this.listener.onWheelChanged(this.indices1, this.wheel1Index, this.wheel2Index, this.wheel3Index, this.indices2, this.labels1, this.adapters1, this.list1, this.indices3, this.labels2, this.adapters2, this.list2, this.indices4);
    }
}
