/*
 * Shows a complaint and suggestion form with a back link and a submit button. Submitting only
 * checks that the text box is not empty and shows a toast either way. The entered text is neither
 * sent nor stored by this class.
 */
package com.dalvivo.user.embranchment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;

/**
 * 投诉与建议
 */
public class Complaint extends AppCompatActivity {
    private LinearLayout fanhui_running;
    private Button btn_confirm;
    private EditText xianshineirong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        //返回个人信息页面
        fanhui_running = findViewById(R.id.fanhui_running);
        // Back starts a new MyInformation activity without finishing this one, and the zero
        // animations make the switch instant.
        fanhui_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Complaint.this, MyInformation.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

//显示内容
        xianshineirong = findViewById(R.id.xianshineirong);

        //确认按钮提交
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string counts as missing, so text made only of spaces
                // still gets the success toast.
                if (xianshineirong.getText().toString().equals("")) {
                    Toast.makeText(Complaint.this, "请填写投诉与建议的内容", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Complaint.this, "提交成功", Toast.LENGTH_LONG).show();
                }
            }

        });
    }
}
