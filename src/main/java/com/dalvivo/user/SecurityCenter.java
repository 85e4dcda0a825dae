/*
 * Shows the security center screen and links two rows to other screens. The contact row opens
 * EmergencycontactEmbranchment and the second row opens CertificationActivity. Each is started
 * with transitions disabled by overridePendingTransition(0, 0), and nothing is stored or returned.
 */
package com.dalvivo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvivo.user.embranchment.EmergencycontactEmbranchment;

public class SecurityCenter extends AppCompatActivity {
    private LinearLayout tv_contact_status;
    private LinearLayout shimingrenzhengseruritycenter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);

        // Both views are LinearLayouts used as whole-row tap targets. findViewById must run after
        // setContentView, or it returns null and setOnClickListener throws.
        tv_contact_status = findViewById(R.id.tv_contact_status);
        tv_contact_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityCenter.this, EmergencycontactEmbranchment.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        shimingrenzhengseruritycenter = findViewById(R.id.shimingrenzhengseruritycenter);
        // Like the contact row, each tap starts a new activity on top of this one without
        // finishing it.
        shimingrenzhengseruritycenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityCenter.this, CertificationActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


    }



}
