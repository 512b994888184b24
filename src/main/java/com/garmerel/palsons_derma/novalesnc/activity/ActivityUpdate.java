/*
 * Shows an update screen whose button opens this package's store listing through an ACTION_VIEW
 * intent, and whose back button leaves the app instead of returning to an earlier screen.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.garmerel.palsons_derma.novalesnc.R;

public class ActivityUpdate extends AppCompatActivity {

    private Context context;
    Button updateButton;

    public void initControls() {
        updateButton = findViewById(R.id.btnUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = null;
                try {
                    // The https URL is opened by whatever app on the device handles that link.
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.garmerel.palsons_derma.novalesnc"));
                } catch (ActivityNotFoundException e) {
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.garmerel.palsons_derma.novalesnc"));
                } finally {
                    // Runs in finally, so startActivity is reached whichever branch built the
                    // intent.
                    startActivity(launchIntent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so back does not reveal an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        context = this;
        initControls();
    }
}
