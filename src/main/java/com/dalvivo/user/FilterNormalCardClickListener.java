/*
 * Forwards clicks on an ordinary filter card to the filter screen. It stores the card's row of
 * views, the clicked view, the option index, the option texts and the row index, and passes them
 * with the clicked View to FilterActivity.onNormalCardClick on every click.
 */
package com.dalvivo.user;

import android.view.View;
import android.widget.TextView;

/* 普通卡片的点击事件 */
public final class FilterNormalCardClickListener implements View.OnClickListener {
    private final FilterActivity activity;   // 处理点击的 Activity
    private final TextView[] views;
    private final TextView view;
    private final int optionIndex;
    private final String[] options;
    private final int rowIndex;

    // 把 Activity 作为第一个参数传进来，保存到 activity 字段
    public FilterNormalCardClickListener(FilterActivity activity,
                                  TextView[] views,
                                  TextView view,
                                  int optionIndex,
                                  String[] options,
                                  int rowIndex) {
        this.activity = activity;

        this.views = views;
        this.view = view;
        this.optionIndex = optionIndex;
        this.options = options;
        this.rowIndex = rowIndex;
    }

    @Override
    public void onClick(View v) {
        // The argument order differs from the duration listener: optionIndex comes before options,
        // and rowIndex follows them, so it must match onNormalCardClick's parameter order.
        activity.onNormalCardClick(views, view, optionIndex, options, rowIndex, v);
    }
}
