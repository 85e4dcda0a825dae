/*
 * Feeds a wheel list with one TextView row per entry of a label array, building the rows in code
 * rather than from a layout.
 */
package com.dalvivo.user;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The labels of one wheel, one centred row per label.
 */
public class QueryDetailsNewWheelAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;

    public QueryDetailsNewWheelAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so the list never asks getItem or getView for a position.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are assumed to be TextViews made here. Styling is set only when a row is
        // first created, and the text is reset on every call.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            // The padding is 20 raw pixels above and below, not dp, so row height varies with
            // screen density; the size 16 is in sp.
            tv.setPadding(0, 20, 0, 20);
            tv.setTextSize(16);
            tv.setTextColor(Color.parseColor("#333333"));
        }
        tv.setText(labels[position]);
        return tv;
    }
}
