/*
 * Receives WeChat SDK callbacks after the app launches a mini program, acts on the result, and
 * closes after every response. onCreate and onNewIntent both pass the incoming intent to the
 * IWXAPI, which calls onReq or onResp on this handler. A launch-mini-program response carries a
 * JSON extMsg with status and orderId. On success the order id is committed to the mlorderdetails
 * preferences before QueryDetails opens. Any other status broadcasts the raw message inside
 * this app under ACTION_PAY_RESULT.
 */
package com.dalvivo.user.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.QueryDetails;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String MINI_PROGRAM_ORIGIN_ID = "YOUR_MINI_PROGRAM_ORIGIN_ID"; // 小程序原始ID
    private IWXAPI api;

    private ScheduledExecutorService scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无Layout，直接初始化API
        api = WXAPIFactory.createWXAPI(this, APP_ID, true); // true表示校验签名
        api.handleIntent(getIntent(), this); // 处理启动Intent
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this); // 处理返回的新Intent
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 只处理小程序响应
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // Only launch-mini-program responses are cast and parsed; every other type falls
            // straight through to finish.
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extData = launchMiniProgramResp.extMsg;
            Log.e("WXEntry", "收到数据: " + extData);
            // A null or empty extMsg is only logged; a missing status or orderId key makes
            // getString throw, which is caught and printed, so neither navigation nor broadcast
            // happens.
            if (extData != null && !extData.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(extData);
                    String status = jsonObject.getString("status");
                    String orderId = jsonObject.getString("orderId");
                    if (status.equals("success")) {
                        // 小程序支付成功，保存订单号并打开订单详情页
                        SharedPreferences share = getSharedPreferences("mlorderdetails", MODE_PRIVATE);
                        SharedPreferences.Editor edit = share.edit();
                        edit.putString("orderId", orderId);
                        // commit writes synchronously, so the order id is stored before the
                        // details page starts.
                        edit.commit();

                        Intent intent = new Intent(WXEntryActivity.this, QueryDetails.class);
                        // If QueryDetails is already in the task, CLEAR_TOP closes the
                        // activities above it rather than stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // 保证无动画
                    } else {
                        // 小程序支付失败，发送支付结果广播
                        Intent intent = new Intent("ACTION_PAY_RESULT");
                        // setPackage limits delivery to receivers in this app; the whole extMsg
                        // JSON is passed as pay_result.
                        intent.setPackage(getPackageName());
                        intent.putExtra("pay_result", extData);
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("WXEntry", "extData 为空！");
            }
        }
        // 确保页面关闭
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
