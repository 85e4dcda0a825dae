/*
 * Forwards clicks on a duration option card to the filter screen. The constructor fixes the card's
 * row of views, the clicked view, the option texts and the card's index. Each click passes those
 * values and the clicked View to FilterActivity.onDurationCardClick.
 */
package com.dalvivo.user;

import android.view.View;
import android.widget.TextView;

public final class FilterDurationCardClickListener implements View.OnClickListener {
    private final FilterActivity activity;
    private final TextView[]   views;
    private final TextView     view;
    private final String[]     options;
    /**
     * Position of this card among the options; it is passed unchanged on every click.
     */
    private final int          index;

    public FilterDurationCardClickListener(FilterActivity activity,
                                    TextView[] views,
                                    TextView view,
                                    String[] options,
                                    int index) {
        this.activity = activity;
        this.views    = views;
        this.view     = view;
        this.options  = options;
        this.index    = index;
    }

    @Override
    public void onClick(View v) {
        // 交给 activity 处理实际逻辑
        activity.onDurationCardClick(views, view, options, index, v);
    }
}
