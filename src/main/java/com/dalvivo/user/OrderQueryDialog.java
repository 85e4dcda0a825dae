/*
 * Bottom-sheet dialog that shows an order summary, a payment countdown, and pay and cancel
 * buttons. Callers set the order data and listeners before show(). onCreate runs on the first
 * show: it sizes the window, fills the summary from orderData, starts the timer, and connects the
 * buttons to the listeners. The countdown starts from a fixed 29:32 and disables the pay button
 * when it reaches zero. dismiss cancels the timer so it stops writing to the view.
 */
package com.dalvivo.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class OrderQueryDialog extends Dialog {
    private TextView tvCountDown, tvOrderInfo;
    private OrderData orderData;

    private Button btnPay, btnCancel;
    /**
     * Created in onCreate and cancelled in dismiss. It is still null if the dialog is dismissed
     * before it is ever shown.
     */
    private CountDownTimer countDownTimer;

    // 剩余时间（秒）
    private long remainingTime = (29 * 60 + 32) ;

    /**
     * These use the listener interfaces nested at the
     * bottom of this class.
     */
    private OnPayClickListener payClickListener;
    private OnCancelClickListener cancelClickListener;

    public OrderQueryDialog(Context context) {
        // The style sets the dialog's appearance. Position, size and animation are set later, in
        // initWindow.
        super(context, R.style.BottomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_query);

        // initViews must run before initCountDown and initListeners, because those two use
        // tvCountDown and the buttons it finds.
        initWindow();
        initViews();
        initCountDown();
        initListeners();
    }


    /**
     * Anchors the window to the bottom at full width, with a height that wraps the layout's
     * content. initWindow instead fixes the height to a share of the screen.
     */
    private void initWindow1() {
        // 获取窗口
        Window window = getWindow();
        if (window != null) {
            // 设置重力：底部居中
            window.setGravity(Gravity.BOTTOM);
            // 设置宽高：宽度 = 屏幕宽度，高度 = 包裹内容
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT, // 宽度占满屏幕宽度
                    WindowManager.LayoutParams.WRAP_CONTENT  // 高度包裹内容（XML高度）
            );
            // 设置动画
            window.setWindowAnimations(R.style.BottomDialogAnimation);
        }
    }
    private void initWindow() {
        Window window = getWindow();
        if (window == null) return;
        // 核心设置
        window.setGravity(Gravity.BOTTOM);  // 底部弹出
        // Removes the window's default background, so only the inflated layout draws behind the
        // content.
        window.setBackgroundDrawableResource(android.R.color.transparent);  // 透明背景
        // 1. 获取屏幕高度
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Reads the display height in pixels. The height set below is 70% of it, truncated: a 1999
        // px screen gives 1399.3, so the dialog is 1399 px tall.
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // 2. 设置窗口参数
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  // 宽度占满屏幕
        // 3. 代码动态设置高度为屏幕的70%
        params.height = (int) (screenHeight * 0.7);  // 70%屏幕高度
        params.gravity = Gravity.BOTTOM;  // 底部显示
        // 4. 应用参数
        window.setAttributes(params);
        // 5. 加载动画
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    private void initViews() {
        tvCountDown = findViewById(R.id.tv_countdown);
        tvOrderInfo = findViewById(R.id.tv_order_info);
        btnPay = findViewById(R.id.btn_pay);
        btnCancel = findViewById(R.id.btn_cancel);
        // orderData is null unless setOrderData ran before the first show. In that case
        // tv_order_info keeps the text defined in the layout.
        if (orderData != null) {
            tvOrderInfo.setText("订单金额：¥" + orderData.getOrderAmount()
                    + "\n服务类型：" + orderData.getServiceType()
                    + "\n服务地点：" + orderData.getServiceLocation()
                    + "\n开始时间：" + orderData.getStartTime()
                    + "\n下单时间：" + orderData.getOrderTime()
                    + "\n时长：" + orderData.getDuration() + "小时"
                    + "\n性别：" + orderData.getGender()
                    + "\n年龄：" + orderData.getAgeRange()
                    + "\n身高：" + orderData.getHeightRange()
                    + "\n体重：" + orderData.getWeightRange()
                    + "\n服务人数：" + orderData.getPeopleCount()
                    + "\n志趣爱好：" + orderData.getInterest());
        }
    }

    private void initCountDown() {
        // The timer takes milliseconds: 29*60+32 = 1772 s becomes 1,772,000 ms, with one tick per
        // second.
        countDownTimer = new CountDownTimer(remainingTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long secs = seconds % 60;
                // Integer division gives minutes and seconds. For example, 1,772,000 ms is 1772 s,
                // which is 29 min 32 s and shows as "29:32".
                tvCountDown.setText(String.format("%02d:%02d", minutes, secs));
            }

            @Override
            public void onFinish() {
                // After time runs out, the pay button is disabled and dimmed. The cancel button
                // still works.
                btnPay.setEnabled(false);
                btnPay.setAlpha(0.5f);
            }
        }.start();
    }

    /**
     * Only stores the listener. Null is allowed, because the click handler checks before calling
     * it.
     */
    public void setOnPayClickListener(OnPayClickListener listener) {
        payClickListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        cancelClickListener = listener;
    }

    private void initListeners() {
        btnPay.setOnClickListener(v -> {
            // Pay calls the listener but leaves the dialog and timer running. Only cancel
            // dismisses the dialog.
            if (payClickListener != null) payClickListener.onPay();
        });
        btnCancel.setOnClickListener(v -> {
            if (cancelClickListener != null) cancelClickListener.onCancel();
            // The caller's cancel callback runs before dismiss, so it can still use the dialog's
            // context.
            dismiss();
        });
    }

    public void setOrderData(OrderData data) {
        // Takes effect only if called before the first show, because initViews reads orderData
        // once, in onCreate.
        orderData = data;
    }

    @Override
    public void dismiss() {
        // Stops the timer so onTick no longer updates the countdown text. The null check covers a
        // dismiss before onCreate has run.
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // 回调接口
    public interface OnPayClickListener {
        /**
         * Called on each pay-button click. It takes no arguments.
         */
        void onPay();
    }

    public interface OnCancelClickListener {
        /**
         * Called on each cancel-button click, just before the dialog dismisses.
         */
        void onCancel();
    }
}
