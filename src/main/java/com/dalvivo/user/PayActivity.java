/*
 * Screen with one button that opens a WeChat mini program through the WeChat OpenSDK. onCreate
 * creates the IWXAPI with APP_ID, registers the app, connects the button to launchMiniProgramPay,
 * and logs the app's MD5 signature from SignUtils. launchMiniProgramPay builds a
 * WXLaunchMiniProgram request with the origin id, a fixed path with order query parameters, and
 * the release program type, then sends it to WeChat.
 */
package com.dalvivo.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.comm.SignUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayActivity extends AppCompatActivity {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";



    // 小程序原始ID (gh_开头)
    private static final String MINI_PROGRAM_ORIGIN_ID = "YOUR_MINI_PROGRAM_ORIGIN_ID";

    /**
     * Set in onCreate. launchMiniProgramPay creates it again only if it is still null.
     */
    private IWXAPI api;

    private Button pay_button;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        // 1. 初始化微信SDK
        api = WXAPIFactory.createWXAPI(this, APP_ID);

        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        // 2. 初始化支付按钮

pay_button = findViewById(R.id.pay_button);
// Each click sends a new launch request. The clicked view is passed along but not read.
pay_button.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {

    launchMiniProgramPay(view);
    }
});
     // Logs the signature that SignUtils computes from this context, under the "微信签名" tag.
     String signMd5 = SignUtils.getSignMD5(this);
        Log.d("微信签名", signMd5);
    }

    /**
     * 跳转到微信小程序进行支付
     * 调用此方法会拉起微信，直接跳转到小程序支付页面。
     */
    public void launchMiniProgramPay(View view) {
        // api is set in onCreate, so this branch runs only if the method is called before
        // onCreate.
        if (api == null) {

            // The third argument turns on WeChat's signature check for this instance, unlike the
            // two-argument call in onCreate.
            api = WXAPIFactory.createWXAPI(this, APP_ID, true);
            api.registerApp(APP_ID);
        }

        // 初始化一个WXLaunchMiniProgram.Req
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

        // 小程序原始ID
        req.userName = MINI_PROGRAM_ORIGIN_ID;

        // 支付页面的路径
        req.path = "https://www.service.example/player"+"/orderPay/appPayment/appPayment?token=YOUR_TOKEN"+"&orderId=2056303471901245440"+"&orderNo=xk20260518171846340420"+"&type=1"+"&platform=android"+"&price=1200"+"&userId=1285"
                ;

        // 拉起小程序的类型。0：正式版 / 1：开发版 / 2：体验版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        // 发送请求
        api.sendReq(req);
    }

}
