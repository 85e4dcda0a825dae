/*
 * Shows a modal privacy dialog with scrollable text, two links that each open a web view activity,
 * and agree and disagree buttons. The dialog cannot be closed by the back key or by touching
 * outside, so only a button closes it. Each button dismisses the dialog and then reports the
 * choice to the listener, if one was given.
 */
package com.dalvivo.user.baiduapi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvivo.user.R;
import com.dalvivo.user.networkweb.WebViewActivityLogin;
import com.dalvivo.user.networkweb.WebViewActivityQQ;

public class PrivacyDialog extends Dialog {

    /**
     * Stays null with the two-argument constructor; the layout's own text is kept when this is
     * null or empty.
     */
    private String privacyContent;
    private final OnPrivacyClickListener listener;

    public interface OnPrivacyClickListener {
        void onAgree();
        void onDisagree();
    }

    public PrivacyDialog(Context context, OnPrivacyClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public PrivacyDialog(Context context, String privacyContent, OnPrivacyClickListener listener) {
        super(context);
        this.privacyContent = privacyContent;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);

        // 设置对话框宽度
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 85% of the screen width, so a 1080 px wide screen gives 918 px, with the height set
            // by the content.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With both set to false, the buttons are the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        TextView tvContent = findViewById(R.id.tv_privacy_content);
        TextView tvPrivacyLink = findViewById(R.id.tv_privacy_link);
        TextView tvAgreementLink = findViewById(R.id.tv_user_agreement_link);
        Button btnDisagree = findViewById(R.id.btn_disagree);
        Button btnAgree = findViewById(R.id.btn_agree);

        // 设置隐私政策内容
        if (privacyContent != null && !privacyContent.isEmpty()) {
            tvContent.setText(privacyContent);
        }

        // 设置可滚动
        tvContent.setMovementMethod(new ScrollingMovementMethod());

        // 隐私政策链接点击
        tvPrivacyLink.setOnClickListener(v -> {
            // Starts WebViewActivityQQ; the dialog stays open behind it.
            openWebPage("https://your-domain.com/privacy");
        });

        // 用户协议链接点击
        tvAgreementLink.setOnClickListener(v -> {
            openAgreementPage("https://your-domain.com/agreement");
        });

        // 不同意按钮
        btnDisagree.setOnClickListener(v -> {
            // Dismissing first means the listener runs after the dialog has closed.
            dismiss();
            if (listener != null) {
                listener.onDisagree();
            }
        });

        // 同意按钮
        btnAgree.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        });
    }

    private void openWebPage(String url) {
        // Each link starts its own activity class from the dialog's context.
        Intent intent = new Intent(getContext(), WebViewActivityQQ.class);
        getContext().startActivity(intent);
    }
    private void openAgreementPage(String url) {
        Intent intent = new Intent(getContext(), WebViewActivityLogin.class);
        getContext().startActivity(intent);
    }
}
