/*
 * Shows one web page full-screen: onCreate sets up the WebView and loads whatever pageUrl returns,
 * so a subclass changes only the address. The webView field set in onCreate is used again by back
 * handling and by onDestroy, so neither may run before onCreate.
 */
package com.dalvivo.user.networkweb;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;

/**
 * 隐私政策页面：PrivacyDialog 的 openWebPage 打开它。
 */
public class WebViewActivityQQ extends AppCompatActivity {
    private static final String PRIVACY_URL = "https://your-domain.com/privacy";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.web_view);
        // The on-screen back button goes through onBackPressed, so it too steps back in page
        // history before closing the screen.
        findViewById(R.id.tv_web_back).setOnClickListener(v -> onBackPressed());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // Calls the overridable pageUrl, so a subclass's address is loaded even though the
        // subclass defines no onCreate of its own.
        webView.loadUrl(pageUrl());
    }

    /** The page this screen shows; WebViewActivityLogin shows the user agreement instead. */
    protected String pageUrl() {
        return PRIVACY_URL;
    }

    @Override
    public void onBackPressed() {
        // 网页内可后退时先后退，否则关闭页面
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
