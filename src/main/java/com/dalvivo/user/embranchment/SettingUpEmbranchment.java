/*
 * A settings screen whose rows open other screens and which manages two pieces of stored state.
 * The logout row removes id and token from "mltest" before opening Login as a new task. The switch
 * state is read from "app_config" at start-up and written back whenever it changes. The other rows
 * only start activities without a transition animation: Login, MyInformation via back, and two PDF
 * screens.
 */
package com.dalvivo.user.embranchment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dalvivo.user.Login;
import com.dalvivo.user.R;

public class SettingUpEmbranchment extends AppCompatActivity {

    private LinearLayout iv_back_settingup;
    private LinearLayout ll_trip_security;  //注销事件

    private LinearLayout ll_account_security;
    private LinearLayout ll_payment_setting;
    private LinearLayout ll_Hidden_Protocol;

    //开关按钮
    private SwitchCompat switchBtn;
    /**
     * Preferences file "app_config", used only for the switch's "switch_status" flag.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_up_embranchment);

        ll_account_security = findViewById(R.id.ll_account_security);
        ll_trip_security = findViewById(R.id.ll_trip_security);

        // 跳转登录界面
        ll_account_security.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens Login on top of this screen without clearing the stack or the stored
                // token.
                Intent intent = new Intent(SettingUpEmbranchment.this, Login.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//取消动画
            }
        });


        // Clears the stored id and token, shows the logout toast and opens Login in place of the
        // back stack.
        ll_trip_security.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit() writes synchronously, so the token is gone before Login starts.
                getSharedPreferences("mltest", MODE_PRIVATE).edit().remove("id").remove("token").commit();
                Toast.makeText(SettingUpEmbranchment.this, "注销成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SettingUpEmbranchment.this, Login.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so pressing back
                // from Login cannot return to signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);//取消动画
            }
        });


        // 返回
        iv_back_settingup = findViewById(R.id.iv_back_settingup);
        // Returns to the MyInformation below and closes this screen, so back taps add no activity
        // to the stack.
        iv_back_settingup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SettingUpEmbranchment.this, MyInformation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);//取消动画
            }
        });

        // 打开PDF界面
        ll_payment_setting = findViewById(R.id.ll_payment_setting);
        ll_payment_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //跳转界面
                Intent intent = new Intent(SettingUpEmbranchment.this, PDFActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//取消动画
            }
        });

        // 隐私协议
        ll_Hidden_Protocol = findViewById(R.id.ll_Hidden_Protocol);
        ll_Hidden_Protocol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //跳转界面
                Intent intent = new Intent(SettingUpEmbranchment.this, PrivacyPDF.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//取消动画
            }
        });

        // 开关状态保存在 app_config
        {
            switchBtn = findViewById(R.id.switchBtn);
            //创建sp对象，获取数据
            sp = getSharedPreferences("app_config", Context.MODE_PRIVATE);

            //获取记录的状态数据，默认为false
            boolean switchStatus = sp.getBoolean("switch_status", false);
            //设置开关按钮显示
            switchBtn.setChecked(switchStatus);
            //按钮监听事件
            switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    //记录当前开关
                    sp.edit().putBoolean("switch_status", b).apply();

                }
            });
        }


    }
}
