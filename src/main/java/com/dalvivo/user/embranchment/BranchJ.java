/*
 * Builds the home screen, where two bottom tabs open other activities and a ListView shows four
 * hard-coded entries. Tapping an entry opens ProjectDetails with that entry's fields, and a
 * WebView loads a fixed home page. initWebViewSettings runs before the load and installs the
 * handlers. Page permission requests are granted only when the origin matches the home page by
 * scheme, host and port. Two script bridges are exposed, some resource requests are logged, and
 * navigation is routed by URL scheme.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchJ extends AppCompatActivity {
    /**
     * Serves as the startup page and as the reference origin in isHomeOrigin, so changing it also
     * changes which pages receive permission grants.
     */
    private static final String HOME_URL = "https://www.companion-app.example/im/app-html/index.html";
    private Context mContext;
    private WebView webView;
    private LinearLayout tab_mine;
    private LinearLayout tab_msg;
    private Installationlist_Adapter installationlist_adapter;

    private ListView home_list;

    /**
     * Backs both the adapter and the row click handler, which indexes it by the clicked position,
     * so the two must share this same list.
     */
    private List<InstallationListHuNan> mData_InstatllationList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_j);

        home_list = this.findViewById(R.id.home_list);
        webView = findViewById(R.id.webview_branch);
        mContext = this;
        tab_mine = findViewById(R.id.tab_mine);
        // Tab clicks start new activities without finishing this one, and the zero transition
        // arguments remove the animation.
        tab_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BranchJ.this, MyInformation.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        tab_msg = findViewById(R.id.tab_msg);
        tab_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BranchJ.this, MakeAnAppointment.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        // Each entry fills only userName, userNumber and images, the same three fields the click
        // handler later copies into the detail Intent.
        mData_InstatllationList = new LinkedList<>();
        InstallationListHuNan model1 = new InstallationListHuNan();
        model1.setUserName("线上K歌");
        model1.setUserNumber("多人连麦合唱、PK，实时打分，支持房间模式，朋友远程K歌。");
        model1.setImages("https://xcx-img.bj.bcebos.com/dev-new-03.png");
        mData_InstatllationList.add(model1);

        InstallationListHuNan model2 = new InstallationListHuNan();
        model2.setUserName("云端饭局");
        model2.setUserNumber("约三五好友，线上共进晚餐小酌几杯，共享一段有陪伴感的用餐时光。");
        model2.setImages("https://xcx-img.bj.bcebos.com/dev-new-04.png");
        mData_InstatllationList.add(model2);

        InstallationListHuNan model3 = new InstallationListHuNan();
        model3.setUserName("线上电竞");
        model3.setUserNumber("快节奏、社交强，随时随地组队上分");
        model3.setImages("https://xcx-img.bj.bcebos.com/dev-new-02.png");
        mData_InstatllationList.add(model3);

        InstallationListHuNan model4 = new InstallationListHuNan();
        model4.setUserName("百变大侦探");
        model4.setUserNumber("线上多人语音剧本杀，古风/现代/科幻等海量剧本，2-10人扮演角色、搜证推理");
        model4.setImages("https://xcx-img.bj.bcebos.com/dev-new-05.png");
        mData_InstatllationList.add(model4);

        // The cast holds because the field was just assigned a LinkedList.
        installationlist_adapter = new Installationlist_Adapter((LinkedList<InstallationListHuNan>) mData_InstatllationList, mContext);

        //点击Item事件
        home_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bd = new Bundle();
                Intent JumpIntent = new Intent(BranchJ.this, ProjectDetails.class);
                bd.putString("SelectId", "" + i);
                bd.putString("UserName", mData_InstatllationList.get(i).getUserName());
                bd.putString("UserNumber", mData_InstatllationList.get(i).getUserNumber());
                bd.putString("Images", mData_InstatllationList.get(i).getImages());
                // The values sit in one nested Bundle under the extra key Message, so the
                // receiving screen must read that Bundle rather than top-level extras.
                JumpIntent.putExtra("Message", bd);
                JumpIntent.putExtras(JumpIntent);
                startActivity(JumpIntent);
                overridePendingTransition(0, 0);
            }
        });
        home_list.setAdapter(installationlist_adapter);

        // 初始化 WebView
        initWebViewSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // 加载页面
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(HOME_URL);
    }

    private void initWebViewSettings() {
// 启用JavaScript（如果H5需要）
        webView.getSettings().setJavaScriptEnabled(true);

        // Wide viewport plus overview mode fits the page width to the screen, and pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
//允许媒体自动播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

// 1. 处理网页的权限请求
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 对应用自身页面授予其请求的全部资源权限，其他来源拒绝
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isHomeOrigin(request.getOrigin())) {
                        // Grants every resource the page asked for at once, such as camera and
                        // microphone together, with no per-resource filtering.
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }
        });

// 2. 添加JavaScriptInterface（与H5通信）
        webView.addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void postMessage(String message) {
                // H5中的 window.Native.postMessage() 会调用到这里，此处不做处理
            }
        }, "Native");

        // Registered as window.uni. It expects a JSON object whose data field is itself JSON text
        // holding a key field; for example, data set to the text {"key":"x"} logs x.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String jsonData) {
                // 1. 打印接收到的 JSON 字符串
                Log.d("H5", "Received message: " + jsonData);

// 2. 解析 JSON 字符串
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    // 3. 获取 "data" 字段（它是一个JSON字符串）
                    String dataString = jsonObject.getString("data");

                    // 4. 再次解析 "data" 字符串，将其转换为 JSONObject
                    JSONObject dataObject = new JSONObject(dataString);

                    // 5. 获取其中的 "key" 字段
                    String keyValue = dataObject.getString("key");

                    // 6. 使用解析出来的 "key" 值
                    Log.d("H5", "Param value: " + keyValue);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "uni");

// 3. 在WebViewClient中处理资源加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Runs on a WebView worker thread for every resource, not just page navigations,
                // so code here must not touch views.
                String url = request.getUrl().toString();
                // 检查是否是 API 请求，根据URL特征来判断
                if (url.contains("api.") || url.contains("/im/") || url.contains("hjm")) {
                    // 获取当前请求的 Headers
                    Map<String, String> requestHeaders = request.getRequestHeaders();
                    // 这里只做日志观察
                    Log.d("UniApi", "请求: " + url);
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        Log.d("UniApi", "Header: " + header.getKey() + " = " + header.getValue());
                    }
                }
                // 调用默认处理，不修改请求
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.i("url0206", url + ",");
                if (url != null && !url.isEmpty()) {
                    try {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();

                        // A URL without a scheme gives null here; the switch on null throws, so
                        // such links fall to the catch block and show the invalid-link toast.
                        switch (scheme) {
                            case "http":
                            case "https":
                                // 2. 网络链接交给WebView处理
                                view.loadUrl(url);
                                return true;

                            case "tel":
                            case "sms":
                            case "mailto":
                                // 3. 特殊协议交给系统处理
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;

                            default:
                                // 4. 其他自定义协议跳转应用
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                                // Checking for a handler first makes an unknown scheme show a
                                // toast instead of throwing when the activity is started.
                                if (appIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(appIntent);
                                } else {
                                    // 5. 无法处理时提示用户
                                    Toast.makeText(BranchJ.this, "无法打开该链接，未找到对应的应用", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                        }
                    } catch (Exception e) {
                        // URL格式异常或其他错误
                        e.printStackTrace();
                        Toast.makeText(BranchJ.this, "链接格式无效，无法打开", Toast.LENGTH_SHORT).show();
                        // After a failure the default handling lets WebView try to load the URL
                        // itself.
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }
                // 6. 空URL按默认方式处理
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Compares scheme and host ignoring case, and the port exactly. Uri reports -1 when no port is
     * written, so a home page without a port matches an origin without one but not an origin that
     * spells out 443.
     */
    private static boolean isHomeOrigin(Uri origin) {
        // A request without an origin is treated as foreign and denied.
        if (origin == null) return false;
        Uri home = Uri.parse(HOME_URL);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(origin.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(origin.getHost())
                && home.getPort() == origin.getPort();
    }
}
