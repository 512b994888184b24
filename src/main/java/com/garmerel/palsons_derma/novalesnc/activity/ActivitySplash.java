/*
 * Shows a splash screen for three seconds, then routes by the stored session: to the login screen
 * when no token is saved, to the dashboard when user_type is "MR", and otherwise to the manager
 * dashboard.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.garmerel.palsons_derma.novalesnc.R;

public class ActivitySplash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.shared_pref), MODE_PRIVATE);
                Intent intent;
                // An absent key returns the empty default, so a missing token and an empty one
                // both lead to login.
                if (pref.getString("token", "").equals("")) {
                    intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                } else {
                    if(pref.getString("user_type", "").equals("MR")) {
                        intent = new Intent(ActivitySplash.this, ActivityDashboard.class);
                    } else intent = new Intent(ActivitySplash.this, ActivityManagerDashboard.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        }, 3000);
    }
}
