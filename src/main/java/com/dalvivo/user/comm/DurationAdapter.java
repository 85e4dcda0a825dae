/*
 * RecyclerView adapter that shows hour durations as "N小时" cells with a single selected one. It
 * tracks the selected value and its position, so a tap redraws only the old and new cells. It then
 * reports the value through OnDurationClickListener.
 */
package com.dalvivo.user.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivo.user.R;

import java.util.List;

public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.ViewHolder> {

    private List<Integer> list;
    private int selectedDuration;
    private OnDurationClickListener listener;

    interface OnDurationClickListener {
        void onDurationSelected(int duration);
    }

    public DurationAdapter(List<Integer> list, int selectedDuration, OnDurationClickListener listener) {
        this.list = list;
        this.selectedDuration = selectedDuration;
        this.listener = listener;

        // 找出初始选中时长所在的位置
        for (int i = 0; i < list.size(); i++) {
            // Compares by value after unboxing. If no entry equals the initial duration,
            // lastSelectedPosition stays -1 and no cell starts selected.
            if (list.get(i) == selectedDuration) {
                lastSelectedPosition = i;
                break;
            }
        }
    }
    /**
     * This initializer runs before the constructor body even though it appears later, so the
     * position found there is not reset.
     */
    private int lastSelectedPosition = -1;
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duration, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int duration = list.get(position);
        holder.tvDuration.setText(duration + "小时");
        boolean isSelected = duration == selectedDuration;
        // The selected state lets the item layout style the chosen cell differently.
        holder.tvDuration.setSelected(isSelected);

        holder.itemView.setOnClickListener(v -> {
            // Tapping the duration that is already selected does nothing and fires no callback.
            if (selectedDuration != duration) {
                // The old position must be read before it is overwritten. With 4 selected at
                // position 2, tapping 8 at position 6 redraws positions 2 and 6.
                int lastPosition = lastSelectedPosition; // 先记住上一个位置

                selectedDuration = duration;
                lastSelectedPosition = position; // 更新当前位置

                // 只刷新两个位置
                if (lastPosition != -1) {
                    notifyItemChanged(lastPosition); // 刷新旧选中项
                }
                notifyItemChanged(position); // 刷新新选中项

                if (listener != null) {
                    listener.onDurationSelected(duration);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDuration;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
