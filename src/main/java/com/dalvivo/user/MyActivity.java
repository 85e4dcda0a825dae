/*
 * Routes taps on the rows of the mine screen to their activities, and sends both the back row and
 * the home tab to HomeActivity.
 */
package com.dalvivo.user;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.photoalbum.Photo_AlbumActivity;

/**
 * The "mine" hub of the main front: one row per screen, plus the way back to HomeActivity.
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // Each row starts its own screen on top of this one; this screen stays in the back stack,
        // so back returns here.
        findViewById(R.id.tv_my_order).setOnClickListener(v -> open(OrderCenter.class));
        findViewById(R.id.tv_my_security).setOnClickListener(v -> open(SecurityCenter.class));
        findViewById(R.id.tv_my_complaint).setOnClickListener(v -> open(ComplaintAndAdvice.class));
        findViewById(R.id.tv_my_detail).setOnClickListener(v -> open(Detail.class));
        findViewById(R.id.tv_my_personal).setOnClickListener(v -> open(PersonalDetails.class));
        findViewById(R.id.tv_my_album).setOnClickListener(v -> open(Photo_AlbumActivity.class));

        // 返回首页：首页已在栈中时回到它并关闭其上的页面
        findViewById(R.id.tv_my_back).setOnClickListener(v -> backHome());
        findViewById(R.id.tab_home).setOnClickListener(v -> backHome());
    }

    private void open(Class<?> cls) {
        Intent intent = new Intent(MyActivity.this, cls);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity is reused through onNewIntent and
     * every activity above it, this one included, is finished. If none is in the task, a new one
     * is started on top.
     */
    private void backHome() {
        Intent intent = new Intent(MyActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
