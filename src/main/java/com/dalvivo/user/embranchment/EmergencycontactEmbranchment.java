/*
 * Collects an emergency contact's phone and name. One TextWatcher rechecks both fields after every
 * edit and enables the confirm button only when the trimmed phone has 11 characters and the name
 * is non-empty. Confirm then shows a toast and opens MySecurityCenter. initViews must run before
 * initListeners because the listeners use the views it looks up.
 */
package com.dalvivo.user.embranchment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.R;

public class EmergencycontactEmbranchment extends AppCompatActivity {
    private EditText etPhone, etName;
    private Button btnConfirm;
    private ImageView btnBack;
    private LinearLayout btnContactBook;

    private static final int REQUEST_CONTACT = 100;
    private static final int REQUEST_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencycontact_embranchment);

        initViews();
        initListeners();
    }

    private void initViews() {
        etPhone =  findViewById(R.id.etPhone);
        etName =  findViewById(R.id.etName);
        btnConfirm =  findViewById(R.id.btnConfirm);
        btnBack =  findViewById(R.id.btnBack);
        btnContactBook =  findViewById(R.id.btnContactBook);
    }

    private void initListeners() {
        // 返回按钮
        btnBack.setOnClickListener(v -> {
            finish();
        });

        // The same watcher is attached to both fields, so editing either one re-evaluates both.
        TextWatcher textWatcher =new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                checkInputValid();
            }
        };

        etPhone.addTextChangedListener(textWatcher);
        etName.addTextChangedListener(textWatcher);

        btnConfirm.setOnClickListener(v -> {
                fanhui1();
        });
    }

    private void checkInputValid() {
        String phone = etPhone.getText().toString().trim();
        String name = etName.getText().toString().trim();

        // The phone check uses only the trimmed length: 12345678901 gives 11 and passes, while a
        // 10-digit entry keeps the button disabled.
        boolean isValid = phone.length() == 11 && !name.isEmpty();

        // Before the first edit the watcher has not run, so the button keeps whatever enabled
        // state the layout gives it.
        btnConfirm.setEnabled(isValid);

        if (isValid) {
            btnConfirm.setBackgroundResource(R.drawable.querentianjia1);
            btnConfirm.setTextColor(0xFFF02828);
        } else {
            btnConfirm.setBackgroundResource(R.drawable.querentianjia);
            btnConfirm.setTextColor(0xFFFFFFFF);
        }
    }
    /**
     * Opens MySecurityCenter without finishing this screen, and nothing from the two fields is
     * passed along or saved.
     */
    public void fanhui1() {
        Toast.makeText(EmergencycontactEmbranchment.this, "填加成功!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmergencycontactEmbranchment.this, MySecurityCenter.class);
            startActivity(intent);
        overridePendingTransition(0,0);
    }
}
