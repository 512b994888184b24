/*
 * Shows the doctor consent layout. Tapping Agree opens ActivitySurveySelectDoctor with the extra
 * "type" set to "doctor", then finishes this screen.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.garmerel.palsons_derma.novalesnc.R;

/**
 * The doctor's consent to the survey; agreeing opens the doctor list of the doctor survey.
 */
public class ActivityConsentDoctor extends AppCompatActivity {
    Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_doctor);
        agreeButton = findViewById(R.id.btnAgree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityConsentDoctor.this, ActivitySurveySelectDoctor.class);
                intent.putExtra("type", "doctor");
                startActivity(intent);
                // Finishing takes the consent screen off the back stack, so Back from the doctor
                // list does not return here.
                finish();
            }
        });
    }
}
