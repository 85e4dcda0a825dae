/*
 * A bottom dialog offers a fixed set of twelve activity labels, lets the user pick one and passes
 * the picked label to OnConfirmListener. The constructor first sets up the window, then fills
 * projectList, then inflates the view and builds the labels; the labels are built from
 * projectList, so initData must come before initView. selectedPos is the shared state between the
 * parts. A tap on a label writes it, refreshButtonStyle repaints every label from it, and the OK
 * button reads it to choose the label it reports.
 */
package com.dalvivo.user;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ProjectDialog extends Dialog {
    private LinearLayout llContainer;
    private final List<String> projectList = new ArrayList<>();
    /**
     * Starts at 0, so the first label is already selected and pressing OK without a tap reports
     * it.
     */
    private int selectedPos = 0;
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(String project);
    }

    public ProjectDialog(@NonNull Context context, OnConfirmListener l) {
        super(context);
        this.listener = l;
        initBottomDialog();
        initData();
        initView();
    }

    /* 底部弹窗配置 */
    private void initBottomDialog() {
        // Must run before setContentView in initView, which the constructor's call order ensures.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            // 设置宽度充满屏幕，高度自适应
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setWindowAnimations(R.style.BottomDialogAnim);
        }
        // Back and an outside tap both dismiss the dialog without calling the listener, so only OK
        // reports a choice.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /* 项目数据 */
    private void initData() {
        projectList.add("就餐搭子"); projectList.add("网吧开黑"); projectList.add("商场逛街");
        projectList.add("活动逛展"); projectList.add("唱歌搭子"); projectList.add("景区游玩");
        projectList.add("馆场运动"); projectList.add("读书学习"); projectList.add("剧本密室");
        projectList.add("咖啡喝茶"); projectList.add("团建暖场"); projectList.add("剧院电影");
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_project, null);

        setContentView(contentView);
        llContainer = contentView.findViewById(R.id.ll_container);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // With a null listener, OK still closes the dialog and reports nothing.
            if (listener != null) {
                listener.onConfirm(projectList.get(selectedPos));
            }
            dismiss();
        });

        fillDynamicButtons();

    }
    private void fillDynamicButtons() {
        // Emptying the container first means it holds only the rows made below, which the casts in
        // refreshButtonStyle depend on.
        llContainer.removeAllViews();
        LinearLayout lineBox = null;
        for (int i = 0; i < projectList.size(); i++) {
            // Indexes 0, 4 and 8 each open a new row, so twelve labels make three full rows. With
            // ten labels, the last row would hold two labels, and each would be half the width.
            if (i % 4 == 0) {                    // 每行 4 个
                lineBox = new LinearLayout(getContext());
                lineBox.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins and padding here are raw pixels, while setTextSize(14) is in sp.
                lp.bottomMargin = 12;
                lineBox.setLayoutParams(lp);
                llContainer.addView(lineBox);
            }

            TextView tv = new TextView(getContext());
            tv.setText(projectList.get(i));
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 10, 0, 10);
            // A width of 0 with weight 1 splits each row's width equally among its labels.
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            btnLp.leftMargin = 6; btnLp.rightMargin = 6;
            tv.setLayoutParams(btnLp);

            // Copying i gives each click lambda its own index instead of the loop variable.
            int pos = i;
            tv.setOnClickListener(v -> {
                selectedPos = pos;
                refreshButtonStyle();
            });
            lineBox.addView(tv);
        }
        // Paints the initial selection once all labels exist.
        refreshButtonStyle();
    }

    /**
     * count walks the labels row by row in the same order they were added, so it matches the
     * projectList index. The label at row 2, column 3 has count 6.
     */
    private void refreshButtonStyle() {
        int count = 0;
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) llContainer.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++, count++) {
                TextView tv = (TextView) row.getChildAt(j);
                if (count == selectedPos) {
                    tv.setBackgroundResource(R.drawable.item_selected);
                    tv.setTextColor(0xFFFF4D6D);
                } else {
                    tv.setBackgroundResource(R.drawable.item_normal1);
                    tv.setTextColor(0xff666666);
                }
            }
        }
    }
}
