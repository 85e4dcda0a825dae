/*
 * Hosts a single WebView for identity verification. onCreate configures scripts, storage and
 * autoplay, exposes a JsBridge object, grants camera access to the page, installs the URL watcher,
 * and then loads the passed address. Back first walks the page history, and onDestroy releases the
 * WebView.
 */
package com.dalvivo.user.networkweb;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;
import com.dalvivo.user.comm.AuthResultParser;

/**
 * Shows the liveness page whose address CertificationActivity passes as the "data" extra. When the
 * page goes on to its callback address (the one carrying faceStatus), the result is read from that
 * address, told in a toast and returned with setResult, and the screen closes.
 */
public class WebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.web_view);
        findViewById(R.id.tv_web_back).setOnClickListener(v -> onBackPressed());

        WebSettings settings = webView.getSettings();
        // Without JavaScript, the page could not call the JsBridge object added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 活体检测的视频流无需用户手势即可播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The object becomes a global named JsBridge in the page's scripts, and only its
        // @JavascriptInterface methods can be called from them.
        webView.addJavascriptInterface(new JsBridge(this), "JsBridge");

        // 网页申请摄像头：只授予摄像头，其他资源拒绝（系统权限已由 CertificationActivity 申请）
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // If the request lists video capture, only that is granted, even when audio was
                // asked for too; a request without video capture is denied whole.
                for (String resource : request.getResources()) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        return;
                    }
                }
                request.deny();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // The callback address is recognised by its faceStatus parameter; it is not loaded.
                if (uri.isHierarchical() && uri.getQueryParameter("faceStatus") != null) {
                    AuthResultParser.AuthResult result = AuthResultParser.parseAuthUrl(uri.toString());
                    Toast.makeText(WebViewActivity.this, result.isSuccess() ? "认证成功" : "认证失败", Toast.LENGTH_LONG).show();
                    // RESULT_OK comes only on success. A failure returns RESULT_CANCELED, the same
                    // code the caller gets when the user simply backs out.
                    setResult(result.isSuccess() ? RESULT_OK : RESULT_CANCELED);
                    finish();
                    return true;
                }
                // false lets the WebView load every other address itself.
                return false;
            }
        });

        String data = getIntent().getStringExtra("data");
        if (data == null || data.isEmpty()) {
            Toast.makeText(this, "认证地址为空", Toast.LENGTH_SHORT).show();
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }
        webView.loadUrl(data);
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
        // The WebView is destroyed before super.onDestroy, so its resources are freed while the
        // activity is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
