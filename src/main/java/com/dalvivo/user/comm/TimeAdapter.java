/*
 * Shows time labels in a RecyclerView and keeps at most one of them selected. The constructor
 * starts from the first item flagged selected. A tap or setSelectedPosition moves the stored index
 * and refreshes only the old and new rows. onBindViewHolder then restyles each row by comparing
 * its position with that index. Taps also report the position to the listener.
 */
package com.dalvivo.user.comm;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvivo.user.R;

import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {
    private List<AppointmentTimeDialog.TimeItem> list;
    /**
     * Stays -1 when no item is flagged, so no row looks selected until a tap or
     * setSelectedPosition.
     */
    private int selectedPosition = -1; // 初始时无选中
    private OnItemClickListener listener;

    interface OnItemClickListener {
        void onClick(int position);
    }

    public TimeAdapter(List<AppointmentTimeDialog.TimeItem> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
        // 初始化选中项
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).selected) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_date, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppointmentTimeDialog.TimeItem item = list.get(position);
        holder.tvDate.setText(item.text);

        // 设置item样式
        boolean isSelected = position == selectedPosition;
        updateItemStyle(holder.tvDate, isSelected);

        // The position is captured at bind time, so tapping the row that is already selected does
        // nothing and fires no callback.
        holder.itemView.setOnClickListener(v -> {
            if (selectedPosition != position) {
                // 更新选中位置
                int previousPosition = selectedPosition;
                selectedPosition = position;

                // 只刷新需要改变的item
                if (previousPosition >= 0) {
                    notifyItemChanged(previousPosition);
                }
                notifyItemChanged(selectedPosition);

                if (listener != null) listener.onClick(position);
            }
        });
    }

    /**
     * 更新item样式
     */
    private void updateItemStyle(TextView tvDate, boolean isSelected) {
        // Both branches set every attribute because a recycled view may still carry the other
        // state's look.
        if (isSelected) {
            // 选中状态：黑色粗体
            tvDate.setTextColor(Color.parseColor("#333333"));
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvDate.setTypeface(null, Typeface.BOLD);
            tvDate.setAlpha(1.0f);
        } else {
            // 未选中状态：灰色常规
            tvDate.setTextColor(Color.parseColor("#999999"));
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvDate.setTypeface(null, Typeface.NORMAL);
            tvDate.setAlpha(0.6f);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * 获取当前选中的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position) {
        // Out-of-range positions leave the selection unchanged, and unlike a tap this path never
        // calls the listener.
        if (position >= 0 && position < list.size()) {
            int previous = selectedPosition;
            selectedPosition = position;
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedPosition);
        }
    }
}
