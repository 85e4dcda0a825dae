/*
 * Shows a month picker and three tabs (all, expense, income). Picking a month writes it into
 * tvDate as year年month月. Each tab first resets all three tabs to dark gray, then colors itself
 * orange and stores its key in currentType. Only one tab is highlighted at a time.
 */
package com.dalvivo.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class Detail extends AppCompatActivity {

    private TextView tvDate;
    private TextView tvAll, tvOut, tvIn;
    /**
     * Holds one of "all", "out" or "in", matching the highlighted tab, and starts as "all".
     */
    private String currentType = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // 初始化控件
        initView();
        // 初始化监听
        initListener();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        tvDate = findViewById(R.id.tv_date);
        tvAll = findViewById(R.id.tv_all);
        tvOut = findViewById(R.id.tv_out);
        tvIn = findViewById(R.id.tv_in);
    }

    /**
     * 初始化点击监听
     */
    private void initListener() {
        // 日期选择
        tvDate.setOnClickListener(v -> {
            // The dialog opens on the current year and month, with the day fixed at 1.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);

            Toast.makeText(this,"当前选择11111",Toast.LENGTH_SHORT).show();

            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    this,
                    (view, year, month, dayOfMonth) -> {
                        // DatePicker months count from 0, so month 2 becomes 3 before display.
                        month += 1;
                        String selectedDate = year + "年" + month + "月";
                        tvDate.setText(selectedDate);
                        Toast.makeText(this, "选中：" + year + "-" + month, Toast.LENGTH_SHORT).show();
                    },
                    currentYear,
                    currentMonth,
                    1
            );

            // Spinners instead of a calendar grid let the user roll the year and month directly.
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.show();
        });

        // 分页切换 - 全部
        tvAll.setOnClickListener(v -> {
            // 重置所有Tab颜色
            resetTabColor();
            // 仅修改文字颜色为橙色
            tvAll.setTextColor(0xFFFFB03B);
            // Because resetTabColor runs first, the highlight moves here instead of piling up on
            // several tabs.
            currentType = "all";
            Toast.makeText(this, "当前选择：全部", Toast.LENGTH_SHORT).show();
        });

        // 分页切换 - 支出
        tvOut.setOnClickListener(v -> {
            resetTabColor();
            tvOut.setTextColor(0xFFFFB03B);
            currentType = "out";
            Toast.makeText(this, "当前选择：支出", Toast.LENGTH_SHORT).show();
        });

        // 分页切换 - 收入
        tvIn.setOnClickListener(v -> {
            resetTabColor();
            tvIn.setTextColor(0xFFFFB03B);
            currentType = "in";
            Toast.makeText(this, "当前选择：收入", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 重置Tab文字颜色
     */
    private void resetTabColor() {
        // 0xFF333333 is opaque dark gray, the unselected color; the selected orange is 0xFFFFB03B.
        tvAll.setTextColor(0xFF333333);
        tvOut.setTextColor(0xFF333333);
        tvIn.setTextColor(0xFF333333);
    }
}
