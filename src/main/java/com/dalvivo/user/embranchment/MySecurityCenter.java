/*
 * Runs the security-center screen, whose rows either open another screen or show a fixed long
 * toast. The back icon starts MyInformation and one row starts EmergencycontactEmbranchment, both
 * without an animation. This activity never calls finish, so it stays on the back stack under
 * whichever screen it starts.
 */
package com.dalvivo.user.embranchment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;

public class MySecurityCenter extends AppCompatActivity {
    private ImageView iv_back;
    private TextView tv_view_guide;

    //实名认证
    private LinearLayout shimingrenzheng;
    //自动行程分享
    private LinearLayout zidongxingchengfengxiang;

    //紧急联系人
    private LinearLayout jinjilianxiren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_security_center);
        iv_back = findViewById(R.id.iv_back);
        // Starts MyInformation as a new launch with no flags instead of finishing this screen.
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySecurityCenter.this, MyInformation.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        tv_view_guide = findViewById(R.id.tv_view_guide);
        // The guide link only shows a long toast.
        tv_view_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MySecurityCenter.this,
                        "功能开发中!"
                        , Toast.LENGTH_LONG).show();
            }
        });

        //实名认证
        shimingrenzheng = findViewById(R.id.shimingrenzheng);
        // This row shows the same toast and does not navigate.
        shimingrenzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MySecurityCenter.this,
                        "功能开发中!"
                        , Toast.LENGTH_LONG).show();
            }
        });

        zidongxingchengfengxiang = findViewById(R.id.zidongxingchengfengxiang);
        // This row also only shows the toast.
        zidongxingchengfengxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MySecurityCenter.this,
                        "功能开发中!"
                        , Toast.LENGTH_LONG).show();
            }
        });

        jinjilianxiren = findViewById(R.id.jinjilianxiren);
        // This is the only row in the list that opens another screen.
        jinjilianxiren.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySecurityCenter.this, EmergencycontactEmbranchment.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }
}
