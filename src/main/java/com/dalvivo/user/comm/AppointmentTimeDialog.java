/*
 * Bottom-sheet picker that lets the user choose a day in the coming week, an hour, a minute and a
 * duration, then reports them through OnTimeSelectedListener. The constructor fills three TimeItem
 * lists and their default selections. The chained setDefault methods then adjust those lists and
 * the matching selected fields before show(). show() builds a Dialog, and initViews() binds
 * adapters to the same lists, so each click rewrites both the item flags and the selected fields.
 * Confirm passes the four selected values to the listener and dismisses.
 */
package com.dalvivo.user.comm;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivo.user.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 时间选择弹窗（可传默认值）
 */
public class AppointmentTimeDialog {

    private Context context;
    private Dialog dialog;
    private OnTimeSelectedListener listener;

    private RecyclerView rvDate;
    private RecyclerView rvHour;
    private RecyclerView rvMinute;
    private RecyclerView rvDuration;

    private TimeAdapter dateAdapter;
    private TimeAdapter hourAdapter;
    private TimeAdapter minuteAdapter;
    private DurationAdapter durationAdapter;

    private TextView btnCancel;
    private TextView btnConfirm;

    /**
     * Holds the chosen day's label exactly as shown (month-day plus weekday), not a parsed date.
     */
    private String selectedDate;
    private int selectedHour;
    private int selectedMinute;
    /**
     * The default of 4 hours is a member of durationList, and setDefaultDuration only ever
     * replaces it with another member.
     */
    private int selectedDuration = 4;

    private List<TimeItem> dateList = new ArrayList<>();
    private List<TimeItem> hourList = new ArrayList<>();
    private List<TimeItem> minuteList = new ArrayList<>();
    /**
     * Fixed durations in hours, shown four per row, so the 11 values make rows of 4, 4 and 3.
     */
    private List<Integer> durationList = Arrays.asList(2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16);

    public AppointmentTimeDialog(Context context) {
        this.context = context;
        initData();
    }
    /**
     * 设置默认时长
     */
    public AppointmentTimeDialog setDefaultDuration(int duration) {
        // A value not in durationList, such as 9, is ignored and the previous default stays.
        if (durationList.contains(duration)) {
            this.selectedDuration = duration;
        }
        return this;
    }

    /**
     * 设置默认日期索引（0=今天，1=明天...）
     */
    public AppointmentTimeDialog setDefaultDateIndex(int index) {
        // An out-of-range index leaves the current selection untouched; valid indexes are 0 to 6
        // because initData builds seven days.
        if (index >= 0 && index < dateList.size()) {
            // 取消所有选中
            for (TimeItem item : dateList) {
                item.selected = false;
            }
            // 选中目标日期
            dateList.get(index).selected = true;
            this.selectedDate = dateList.get(index).text;
        }
        return this;
    }

    /**
     * 设置默认小时（8-22点，整数）
     */
    public AppointmentTimeDialog setDefaultHour(int hour) {
        if (hour >= 8 && hour <= 22) {
            for (TimeItem item : hourList) {
                // Matches by label text, so hour 9 marks the item "9点" and clears all others,
                // including the default 17.
                item.selected = item.text.equals(hour + "点");
            }
            this.selectedHour = hour;
        }
        return this;
    }

    /**
     * 设置默认分钟（0-50，10 的整数倍）
     */
    public AppointmentTimeDialog setDefaultMinute(int minute) {
        // Only 0, 10, 20, 30, 40 and 50 pass, matching the items initData creates; 25, for
        // example, is ignored.
        if (minute >= 0 && minute <= 50 && minute % 10 == 0) {
            for (TimeItem item : minuteList) {
                item.selected = item.text.equals(minute + "分");
            }
            this.selectedMinute = minute;
        }
        return this;
    }

    /**
     * Runs from the constructor, so the lists exist before any setDefault call. It builds seven
     * day labels starting today, hours 8 to 22 and minutes 0 to 50 in steps of ten, and preselects
     * today, 17 and 50.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        for (int i = 0; i < 7; i++) {
            String dateStr = sdf.format(calendar.getTime());
            // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes weekDays starting
            // at 星期日.
            String weekDay = weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            dateList.add(new TimeItem(dateStr + " " + weekDay, i == 0));
            // Advancing one day per pass lets Calendar roll over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        selectedDate = dateList.get(0).text;

        for (int i = 8; i <= 22; i++) {
            hourList.add(new TimeItem(i + "点", i == 17));
        }
        selectedHour = 17;

        for (int i = 0; i <= 50; i += 10) {
            minuteList.add(new TimeItem(i + "分", i == 50));
        }
        selectedMinute = 50;
    }

    public AppointmentTimeDialog setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Each call creates a fresh Dialog, and initViews rebinds adapters to the current lists
        // and selections.
        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_appointment_time);

        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the window at the bottom and stretches it to full width, which together with
            // the BottomDialog style gives the sheet layout.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        initViews();
        dialog.show();
    }

    /**
     * Must run after setContentView, because every view is looked up in the dialog's layout.
     */
    private void initViews() {
        View ivClose = dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> dismiss());

        rvDate = dialog.findViewById(R.id.rv_date);
        rvHour = dialog.findViewById(R.id.rv_hour);
        rvMinute = dialog.findViewById(R.id.rv_minute);
        rvDuration = dialog.findViewById(R.id.rv_duration);

        rvDate.setLayoutManager(new LinearLayoutManager(context));
        // Each list's click handler marks one item, copies its value into the matching selected
        // field, and redraws the whole list.
        dateAdapter = new TimeAdapter(dateList, position -> {
            updateSelection(dateList, position);
            selectedDate = dateList.get(position).text;
            dateAdapter.notifyDataSetChanged();
        });
        rvDate.setAdapter(dateAdapter);

        rvHour.setLayoutManager(new LinearLayoutManager(context));
        hourAdapter = new TimeAdapter(hourList, position -> {
            updateSelection(hourList, position);
            // Hour labels are turned back into numbers by stripping 点, so "17点" gives 17; minutes
            // do the same with 分.
            selectedHour = Integer.parseInt(hourList.get(position).text.replace("点", ""));
            hourAdapter.notifyDataSetChanged();
        });
        rvHour.setAdapter(hourAdapter);

        rvMinute.setLayoutManager(new LinearLayoutManager(context));
        minuteAdapter = new TimeAdapter(minuteList, position -> {
            updateSelection(minuteList, position);
            selectedMinute = Integer.parseInt(minuteList.get(position).text.replace("分", ""));
            minuteAdapter.notifyDataSetChanged();
        });
        rvMinute.setAdapter(minuteAdapter);

        rvDuration.setLayoutManager(new GridLayoutManager(context, 4));
        // The adapter keeps its own selection; its callback only mirrors the tapped value into
        // selectedDuration.
        durationAdapter = new DurationAdapter(durationList, selectedDuration,
                duration -> selectedDuration = duration);
        rvDuration.setAdapter(durationAdapter);

        btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnConfirm = dialog.findViewById(R.id.btn_confirm);

        btnCancel.setOnClickListener(v -> dismiss());
        // When no listener is set, confirming just closes the dialog.
        btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelected(selectedDate, selectedHour, selectedMinute, selectedDuration);
            }
            dismiss();
        });
    }

    /**
     * Leaves exactly one item selected: the one at position.
     */
    private void updateSelection(List<TimeItem> list, int position) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).selected = (i == position);
        }
    }

    public void dismiss() {
        // Does nothing if show() was never called or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The label text is also the source of the value parsed on click, so it must keep the
     * number-plus-点 or number-plus-分 format.
     */
    static class TimeItem {
        String text;
        boolean selected;
        TimeItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

    /**
     * date is the display label, while hour, minute and duration are plain integers.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(String date, int hour, int minute, int duration);
    }
}
