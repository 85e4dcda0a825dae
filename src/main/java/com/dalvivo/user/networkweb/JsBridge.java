/*
 * Exposes three methods to page JavaScript once an instance is registered on a WebView: a toast
 * shown through the host activity, a receiver that logs the string it is given, and a getter that
 * returns a fixed version string.
 */
package com.dalvivo.user.networkweb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * JS与Java原生交互桥梁类
 * 用于H5页面调用APP原生功能，或APP向H5传递数据/触发JS逻辑
 */
public class JsBridge {
    private static final String TAG = "JsBridge";
    // 上下文（用于弹窗、跳转等）
    private final Context mContext;

    public JsBridge(Context context) {
        this.mContext = context;
    }

    /**
     * 示例方法1：接收H5传递的参数，显示Toast
     * J-H5页面调用：com.dalvivo.user.networkweb.JsBridge.showToast("H5传递的消息")
     */
    @JavascriptInterface
    public void showToast(String message) {
        // Bridge calls arrive on a WebView worker thread, so the toast is posted to the UI thread,
        // which needs an Activity; any other context silently drops the message.
        if (!(mContext instanceof Activity)) {
            return; // 非Activity上下文（如Application）不执行弹窗
        }
        ((Activity) mContext).runOnUiThread(() ->
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * 示例方法2：H5向APP发送数据，APP接收并处理
     * J-H5页面调用：com.dalvivo.user.networkweb.JsBridge.receiveData(JSON.stringify(data))
     */
    @JavascriptInterface
    public void receiveData(String jsonData) {
        Log.d(TAG, "收到H5数据：" + jsonData);
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(() -> {
            });
        }
    }

    /**
     * 示例方法3：获取APP信息（如版本号），返回给H5
     * J-H5页面调用：var version = com.dalvivo.user.networkweb.JsBridge.getAppVersion()
     */
    @JavascriptInterface
    public String getAppVersion() {
        // A constant string; the installed package's version is never read here.
        return "1.0.0";
    }
}
