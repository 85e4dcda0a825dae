package com.dalvivo.user.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvivo.user.R;

import java.util.Locale;

/**
 * Bottom dialog that shows the cancel prompt, the amount and the rate. Each of its three controls
 * tells the listener and closes the dialog.
 */
public class CancelOrderDialog extends Dialog {
    private String prompt;
    private Double amount;
    private double rate;
    private OnDialogClickListener listener;

    public CancelOrderDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_order);

        Window window = getWindow();
        if (window != null) {
            // 底部弹出，宽度占满屏幕
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
        }

        TextView tvPrompt = findViewById(R.id.tv_cancel_prompt);
        TextView tvAmount = findViewById(R.id.tv_cancel_amount);
        TextView tvRate = findViewById(R.id.tv_cancel_rate);
        Button btnConfirm = findViewById(R.id.btn_cancel_confirm);
        Button btnCancel = findViewById(R.id.btn_cancel_back);
        TextView tvRule = findViewById(R.id.tv_cancel_rule);

        tvPrompt.setText(prompt == null ? "" : prompt);
        // A null amount shows as 0.00, for example 240.0 shows as ¥240.00.
        tvAmount.setText("¥" + String.format(Locale.CHINA, "%.2f", amount == null ? 0.0 : amount));
        // 0.2 shows as 20%.
        tvRate.setText(Math.round(rate * 100) + "%");

        btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // The dialog is not given the order id; callers use the one they hold.
                listener.onConfirm(null);
            }
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        tvRule.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onRuleClick();
            }
        });
    }

    /**
     * Must be called before show(): the texts are filled when the dialog is created.
     */
    public CancelOrderDialog setOrderData(String prompt, Double amount, double rate) {
        this.prompt = prompt;
        this.amount = amount;
        this.rate = rate;
        return this;
    }

    public CancelOrderDialog setOnClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnDialogClickListener {
        void onConfirm(String orderId);

        void onCancel();

        void onRuleClick();
    }
}
