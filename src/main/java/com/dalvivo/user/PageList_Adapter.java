/*
 * BaseAdapter that turns a LinkedList of PageList orders into order cards for a list view. getView
 * reuses recycled rows through a ViewHolder stored in the view's tag. It first calls
 * adjustLayoutByStatus, which sets the card's height, icon and visible sections from the order
 * status string. It then fills in the texts, works out the time until or since the service ends,
 * and maps status codes "0" to "7" to labels. Two buttons on each card pass the order id and fixed
 * flag and action strings to the optional iPageList_Adapter callback. The list is held by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package com.dalvivo.user;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class PageList_Adapter extends BaseAdapter {
    /**
     * The caller's list, not a copy. get(position) on a LinkedList walks the nodes, so each lookup
     * costs time in proportion to the position.
     */
    private LinkedList<PageList> mData;
    /**
     * Null when the two-argument constructor is used. In that case card button clicks do nothing.
     */
    private iPageList_Adapter iPageList_adapter;
    private Context context;

    public PageList_Adapter(LinkedList<PageList> mData, Context mContext, iPageList_Adapter iPageList_adapter) {
        this.mData = mData;
        this.context = mContext;
        this.iPageList_adapter = iPageList_adapter;
    }

    public PageList_Adapter(LinkedList<PageList> mData, Context mContext) {
        this.mData = mData;
        this.context = mContext;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives zero rows.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled, so adjustLayoutByStatus first puts the row back to the layout's own
        // state and each status branch then sets what it changes; for example, pagelist_cancel
        // hidden by status "2" is shown again by status "0".
        if (view == null) {
            holder = new ViewHolder();
            // Inflates with the parent so the root gets list layout params, but false leaves
            // attaching the view to the ListView.
            view = LayoutInflater.from(context).inflate(R.layout.pagelist_adapter, viewGroup, false);

            // 绑定根布局
            holder.rootLayout = view.findViewById(R.id.Linearlayout_apdat);

            // 绑定其他控件
            holder.pagelist_timeend = view.findViewById(R.id.pagelist_timeend);
            holder.pagelist_id = view.findViewById(R.id.pagelist_id);
            holder.pagelist_price = view.findViewById(R.id.pagelist_price);
            holder.pagelist_time = view.findViewById(R.id.pagelist_time);
            holder.pagelist_address = view.findViewById(R.id.pagelist_address);
            holder.pagelist_projectname = view.findViewById(R.id.pagelist_projectname);
            holder.pagelist_orderStatus = view.findViewById(R.id.adapter_state);
            holder.quxiozhifu = view.findViewById(R.id.quxiozhifu);
            holder.pagelist_cancel = view.findViewById(R.id.pagelist_cancel);
            holder.pagelist_adapter_image = view.findViewById(R.id.pagelist_adapter_image);
            holder.pagelist_enstime = view.findViewById(R.id.pagelist_enstime);
            holder.pagelist_shijiejiee = view.findViewById(R.id.pagelist_shijiejiee);
            holder.linearlayout_dingdianbianhao = view.findViewById(R.id.linearlayout_dingdianbianhao);
            holder.linearlayout_xiadanshijian = view.findViewById(R.id.linearlayout_xiadanshijian);
            holder.linearlayout_jilijieshushijian = view.findViewById(R.id.linearlayout_jilijieshushijian);
            holder.linearlayout_shijijine = view.findViewById(R.id.linearlayout_shijijine);
            holder.linearlayout_dingdanjine = view.findViewById(R.id.linearlayout_dingdanjine);
            holder.linearlayout_tuikuanjine = view.findViewById(R.id.linearlayout_tuikuanjine);
            holder.pagelist_tuikuanjine = view.findViewById(R.id.pagelist_tuikuanjine);
            holder.linearlayout_adpter_daizhifu = view.findViewById(R.id.linearlayout_adpter_daizhifu);
            holder.linearlayout_adpter_daijiedan = view.findViewById(R.id.linearlayout_adpter_daijiedan);
            holder.linearlayout_adpter_yiquxiao = view.findViewById(R.id.linearlayout_adpter_yiquxiao);
            holder.home_one = view.findViewById(R.id.home_one);
            holder.cardview_daiqueren = view.findViewById(R.id.cardview_daiqueren);
            // The holder is stored in the tag so a recycled row skips the findViewById calls on
            // later binds.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        int height ;
        int width ;
        // The screen width and height are read on every bind and used only for the log line below.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        Log.i("hight0210", width + "," + height);
        // position is between 0 and getCount()-1, as the ListView requests it.
        PageList pageList = mData.get(position);
        // Resets and sets height and visibility before the texts are filled. The status label code
        // below also calls equals on the same status.
        adjustLayoutByStatus(holder, pageList.getOrderStatus());
        holder.pagelist_timeend.setText(pageList.getCreateTime());
        holder.pagelist_id.setText(pageList.getOrderNo());
        holder.pagelist_price.setText("¥" + pageList.getOrderAmount());
        holder.pagelist_time.setText(pageList.getServiceStartTime());
        holder.pagelist_address.setText(pageList.getServiceAddress());
        holder.pagelist_projectname.setText(pageList.getProjectName());
        // The duration must be a whole number of hours in decimal text. A null or non-numeric
        // value throws NumberFormatException here, outside the try, which catches only
        // ParseException.
        int timeWithServiceVO = Integer.parseInt(pageList.getServiceDuration());
        try {
            // 解析服务开始时间，加上服务时长得到结束时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The start time must begin with the "yyyy-MM-dd HH:mm" pattern. If parsing fails, the
            // trace is printed and pagelist_enstime keeps whatever text the recycled row already
            // had.
            Date startDate = simpleDateFormat.parse(pageList.getServiceStartTime());
            // The product is computed in int before widening to long, so it is exact up to 596
            // hours. For example, 2 hours gives 7,200,000 ms.
            long currFafuTime = timeWithServiceVO * 60 * 60 * 1000;
            long startTimeMillis = startDate.getTime();
            long endTimeMillis = startTimeMillis + currFafuTime;
            Date endDate = new Date(endTimeMillis);
            // 计算时间差（结束时间 - 当前时间）
            Date now = new Date(); // 当前时间
            // Positive while the service end is still ahead of the device clock. For example, a
            // start of 10:00 with 2 hours, checked at 11:00, gives 3,600,000 ms.
            long diffMillis = endDate.getTime() - now.getTime(); // 时间差（毫秒）
// 情况1：未结束（差为正数）- 转成：X.X小时
            if (diffMillis > 0) {
                // Shown in hours to one decimal place: 95 min gives "1.6小时" and 65 min gives
                // "1.1小时".
                long totalMinutes = diffMillis / (60 * 1000); // 总分钟数
                long hours = totalMinutes / 60;
                long minutes = totalMinutes % 60;
                String diffTime = String.format("%.1f小时", hours + minutes / 60.0);
                holder.pagelist_enstime.setText(diffTime);
            } else {
// 情况2：已结束（差为负数）- 转成：已结束X小时X（取绝对值）
                long totalMinutes = Math.abs(diffMillis) / (60 * 1000);
                long hours = totalMinutes / 60;
                long minutes = totalMinutes % 60;
                // Whole hours and leftover minutes are joined with no unit after the minutes. For
                // example, 125 minutes past the end gives "已结束2小时5". A difference of exactly zero
                // also lands here, as "已结束0小时0".
                String diffTime = "已结束" + hours + "小时" + minutes;
                holder.pagelist_enstime.setText(diffTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The amount strings are shown exactly as given, with a ¥ prefix. A null amount shows as
        // "¥null".
        holder.pagelist_shijiejiee.setText("¥" + pageList.getPayAmount());
        holder.pagelist_tuikuanjine.setText("¥" + pageList.getRefundAmount());
        // Both buttons send flag "1". quxiozhifu sends action "1" and pagelist_cancel sends "2".
        // New listeners are set on every bind, so a recycled row reports the current order's id.
        holder.quxiozhifu.setOnClickListener(new PageList_AdapteListen(pageList.getOrderId(), "1", "1"));
        holder.pagelist_cancel.setOnClickListener(new PageList_AdapteListen(pageList.getOrderId(), "1", "2"));
        String statusText = "";
        // These are separate ifs rather than else-ifs, but the codes are distinct, so at most one
        // matches. For example, "4" gives "待确认完成", and any code outside "0" to "7" leaves the
        // label empty.
        if (pageList.getOrderStatus().equals("0")) {
            statusText = "待支付";
        }if (pageList.getOrderStatus().equals("1")) {
            statusText = "待接单";
        }if (pageList.getOrderStatus().equals("2")) {
            statusText = "已接单";
        }if (pageList.getOrderStatus().equals("3")) {
            statusText = "服务中";
        }if (pageList.getOrderStatus().equals("4")) {
            statusText = "待确认完成";
        }if (pageList.getOrderStatus().equals("5")) {
            statusText = "已完成";
        }if (pageList.getOrderStatus().equals("6")) {
            statusText = "已取消";
        }if (pageList.getOrderStatus().equals("7")) {
            statusText = "未付款的已取消";
        }
        holder.pagelist_orderStatus.setText(statusText);
        return view;
    }

    /**
     * 核心：根据订单状态调整卡片高度+控件显示/隐藏
     */
    private void adjustLayoutByStatus(ViewHolder holder, String orderStatus) {
        // 获取根布局的LayoutParams（用于修改高度）
        ViewGroup.LayoutParams rootParams = holder.rootLayout.getLayoutParams();
        // A recycled row is first put back to the layout's own state: no icon, and only the order
        // number, order time, order amount and paid amount rows shown.
        holder.pagelist_adapter_image.setImageDrawable(null);
        // rootParams is the row's own LayoutParams object. Each case edits its height in place,
        // and the method applies it at the end, so the height always comes from the current status
        // and never from the recycled row.
        holder.linearlayout_dingdianbianhao.setVisibility(View.VISIBLE);
        holder.linearlayout_xiadanshijian.setVisibility(View.VISIBLE);
        holder.linearlayout_jilijieshushijian.setVisibility(View.GONE);
        holder.linearlayout_shijijine.setVisibility(View.VISIBLE);
        holder.linearlayout_dingdanjine.setVisibility(View.VISIBLE);
        holder.linearlayout_tuikuanjine.setVisibility(View.GONE);
        holder.linearlayout_adpter_daizhifu.setVisibility(View.GONE);
        holder.linearlayout_adpter_daijiedan.setVisibility(View.GONE);
        holder.linearlayout_adpter_yiquxiao.setVisibility(View.GONE);
        holder.home_one.setVisibility(View.VISIBLE);
        holder.cardview_daiqueren.setVisibility(View.GONE);

        // A null status throws here. Statuses "3", "7" and anything unknown only get a
        // wrap-content height and the layout's own state.
        switch (orderStatus) {

            // Compared with the reset state, status "1" hides the paid-amount row and shows the
            // awaiting-acceptance section and its icon.
            case "1": // 待接单（高度260dp，显示订单编号+下单时间，隐藏其他）
                rootParams.height = dpToPx(260);
                // 控件显隐（按卡片实际需要的控件配置）

                holder.pagelist_adapter_image.setImageResource(R.drawable.daijiedan);
                holder.linearlayout_dingdianbianhao.setVisibility(View.VISIBLE);
                holder.linearlayout_xiadanshijian.setVisibility(View.VISIBLE);
                holder.linearlayout_jilijieshushijian.setVisibility(View.GONE);
                holder.linearlayout_shijijine.setVisibility(View.GONE);
                holder.linearlayout_tuikuanjine.setVisibility(View.GONE);
                holder.linearlayout_dingdanjine.setVisibility(View.VISIBLE);
                holder.linearlayout_adpter_daijiedan.setVisibility(View.VISIBLE);
                holder.linearlayout_adpter_daizhifu.setVisibility(View.GONE);

                holder.linearlayout_adpter_yiquxiao.setVisibility(View.GONE);
                holder.home_one.setVisibility(View.VISIBLE);
                holder.cardview_daiqueren.setVisibility(View.GONE);
                break;

            // Status "0" makes the cancel button visible again, hides the paid-amount row, and
            // shows the awaiting-payment section.
            case "0": // 待支付（高度260dp，显示订单编号+下单时间，隐藏其他）
                rootParams.height = dpToPx(260);
                // 控件显隐（按卡片实际需要的控件配置）

                holder.pagelist_adapter_image.setImageResource(R.drawable.daizhifudingdan);
                holder.pagelist_cancel.setVisibility(View.VISIBLE);
                holder.linearlayout_dingdianbianhao.setVisibility(View.VISIBLE);
                holder.linearlayout_xiadanshijian.setVisibility(View.VISIBLE);
                holder.linearlayout_jilijieshushijian.setVisibility(View.GONE);
                holder.linearlayout_shijijine.setVisibility(View.GONE);
                holder.linearlayout_tuikuanjine.setVisibility(View.GONE);
                holder.linearlayout_dingdanjine.setVisibility(View.VISIBLE);
                holder.linearlayout_adpter_daizhifu.setVisibility(View.VISIBLE);
                holder.linearlayout_adpter_daijiedan.setVisibility(View.GONE);
                holder.linearlayout_adpter_yiquxiao.setVisibility(View.GONE);
                holder.home_one.setVisibility(View.VISIBLE);
                holder.cardview_daiqueren.setVisibility(View.GONE);
                break;
            case "2": // 已接单（高度260dp，显示接单+预计完成，隐藏其他）

                // Status "2" hides the order number and order time rows, hides the cancel button,
                // shows the end-time and paid-amount rows, and reuses the awaiting-acceptance
                // section.
                rootParams.height = dpToPx(260);
                // 控件显隐（按卡片实际需要的控件配置）
                holder.pagelist_cancel.setVisibility(View.GONE);
                holder.pagelist_adapter_image.setImageResource(R.drawable.yijiedan1);
                holder.linearlayout_dingdianbianhao.setVisibility(View.GONE);
                holder.linearlayout_xiadanshijian.setVisibility(View.GONE);
                holder.linearlayout_jilijieshushijian.setVisibility(View.VISIBLE);
                holder.linearlayout_shijijine.setVisibility(View.VISIBLE);
                holder.linearlayout_tuikuanjine.setVisibility(View.GONE);
                holder.linearlayout_dingdanjine.setVisibility(View.VISIBLE);
                holder.linearlayout_adpter_daijiedan.setVisibility(View.VISIBLE);
                holder.linearlayout_adpter_daizhifu.setVisibility(View.GONE);

                holder.linearlayout_adpter_yiquxiao.setVisibility(View.GONE);
                holder.home_one.setVisibility(View.VISIBLE);
                holder.cardview_daiqueren.setVisibility(View.GONE);
                break;

            case "4": // 待确认完成（高度360dp，显示待确认卡片，隐藏其他）
                // Status "4" only swaps home_one for cardview_daiqueren, at 360 dp. All other rows
                // keep the reset state and the icon stays cleared.
                rootParams.height = dpToPx(360);
                // 控件显隐（按卡片实际需要的控件配置）

                holder.home_one.setVisibility(View.GONE);
                holder.cardview_daiqueren.setVisibility(View.VISIBLE);

                break;

            case "5": // 已完成
            case "6": // 已取消

                // Status "5" ends up with a wrap-content height, the completed icon, and the reset
                // rows.
                if (orderStatus.equals("5")) {
                    rootParams.height = dpToPx(300);
                    rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                  holder.pagelist_adapter_image.setImageResource(R.mipmap.yiwancheng);
                }else {
                    // Status "6" is 200 dp tall and shows only the refund-amount row and the
                    // cancelled section.
                    rootParams.height = dpToPx(200);
                    holder.pagelist_adapter_image.setImageResource(R.mipmap.yiquxiao);

                    holder.linearlayout_dingdianbianhao.setVisibility(View.GONE);
                    holder.linearlayout_xiadanshijian.setVisibility(View.GONE);
                    holder.linearlayout_jilijieshushijian.setVisibility(View.GONE);
                    holder.linearlayout_shijijine.setVisibility(View.GONE);
                    holder.linearlayout_dingdanjine.setVisibility(View.GONE);
                    holder.linearlayout_tuikuanjine.setVisibility(View.VISIBLE);
                    holder.linearlayout_adpter_daizhifu.setVisibility(View.GONE);
                    holder.linearlayout_adpter_daijiedan.setVisibility(View.GONE);
                    holder.linearlayout_adpter_yiquxiao.setVisibility(View.VISIBLE);
                }
                // 控件显隐（按卡片实际需要的控件配置）
                holder.home_one.setVisibility(View.VISIBLE);
                holder.cardview_daiqueren.setVisibility(View.GONE);
                break;
            default: // 兜底（未知状态，高度包裹内容）
                // For example, statuses "3" and "7" land here and keep the reset state at a
                // content-wrapping height.
                rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }
        // 应用高度修改
        holder.rootLayout.setLayoutParams(rootParams);
    }

    /**
     * 工具方法：dp转px（适配不同屏幕密度）
     */
    private int dpToPx(int dp) {
        // Multiplies by the screen density and truncates. For example, 260 dp at density 2.625 is
        // 682.5, which becomes 682 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Carries three strings to the callback.
     */
    private class PageList_AdapteListen implements View.OnClickListener {
        /**
         * Captured for one card when it is bound, and passed to the callback unchanged.
         */
        String orderId, flag, action;

        public PageList_AdapteListen(String orderId, String flag, String action) {
            this.orderId = orderId;
            this.flag = flag;
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            if (iPageList_adapter != null) {
                // Passes the order id and the two codes, not a row index, and only when a callback
                // was supplied.
                iPageList_adapter.getPosition(orderId, flag, action);
            }
        }
    }

    /**
     * Implemented by the host to react to the two card buttons.
     */
    public interface iPageList_Adapter {
        void getPosition(String orderId, String flag, String action);
    }

    /**
     * Caches one row's views, so getView looks each view up only when a row is first inflated.
     */
    class ViewHolder {
        // 根布局（用于高度调整）
        public LinearLayout rootLayout;

        // 控件绑定
        private TextView pagelist_timeend,
                pagelist_id,
                pagelist_price,
                pagelist_time,
                pagelist_address,
                pagelist_projectname,
                pagelist_orderStatus,
                quxiozhifu,
                pagelist_cancel,
                pagelist_enstime,
                pagelist_shijiejiee,
                pagelist_tuikuanjine;

        private ImageView pagelist_adapter_image, pagelist_adapter_daiqueren;

        private LinearLayout linearlayout_dingdianbianhao,
                linearlayout_xiadanshijian,
                linearlayout_jilijieshushijian,
                linearlayout_shijijine,
                linearlayout_dingdanjine,
                linearlayout_tuikuanjine,
                linearlayout_adpter_daizhifu,
        linearlayout_adpter_daijiedan,
        linearlayout_adpter_yiquxiao,
        home_one;

        private CardView cardview_daiqueren;

    }
}
