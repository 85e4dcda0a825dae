/*
 * Displays the activity_order_center layout and holds no other state or logic.
 */
package com.dalvivo.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OrderPayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center);
    }
}
