/*
 * Routes taps on the rows of the branch mine screen to their activities, and sends both the back
 * row and the home tab to BranchJ.
 */
package com.dalvivo.user.embranchment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;

/**
 * The "mine" hub of the branch front: one row per screen, plus the way back to BranchJ.
 */
public class MyInformation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);

        // Each row opens a new instance on top with animations off; this screen remains below it.
        findViewById(R.id.tv_info_appointment).setOnClickListener(v -> open(MakeAnAppointment.class));
        findViewById(R.id.tv_info_security).setOnClickListener(v -> open(MySecurityCenter.class));
        findViewById(R.id.tv_info_complaint).setOnClickListener(v -> open(Complaint.class));
        findViewById(R.id.tv_info_setting).setOnClickListener(v -> open(SettingUpEmbranchment.class));

        // 返回首页：BranchJ 已在栈中时回到它并关闭其上的页面
        findViewById(R.id.tv_info_back).setOnClickListener(v -> backHome());
        findViewById(R.id.tab_home).setOnClickListener(v -> backHome());
    }

    private void open(Class<?> cls) {
        Intent intent = new Intent(MyInformation.this, cls);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a BranchJ already in the task: the intent goes to its
     * onNewIntent and everything above it is finished. Without one, a fresh BranchJ is pushed and
     * this screen stays underneath.
     */
    private void backHome() {
        Intent intent = new Intent(MyInformation.this, BranchJ.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
