/*
 * Shows one notification's text and date, taken from the "notification" and "date" extras of the
 * intent that started it.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;

public class ActivityNotificationDetails extends AppCompatActivity {
    TextView notificationText;
    TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        notificationText = findViewById(R.id.txtNotification);
        dateText = findViewById(R.id.txtDate);

        // A missing extra yields null, which TextView displays as empty text.
        notificationText.setText(getIntent().getStringExtra("notification"));
        dateText.setText(getIntent().getStringExtra("date"));
    }
}
