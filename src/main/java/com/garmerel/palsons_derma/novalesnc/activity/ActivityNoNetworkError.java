/*
 * Holds the user on a no-internet screen until a connection is found. Try Again closes the screen
 * only when Info.isNetworkAvailable reports a network, and otherwise shows a snackbar.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.helper.Info;

public class ActivityNoNetworkError extends AppCompatActivity {

    LinearLayout noInternetLayout;
    private Context context;
    Button tryAgainButton;

    public void initControls () {
        noInternetLayout = findViewById(R.id.layoutNoInternet);
        tryAgainButton = findViewById(R.id.btnTryAgain);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Info.isNetworkAvailable(context)) {
                    finish();
                } else {
                    Snackbar.make(findViewById(R.id.layoutNoInternet), "No internet connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network_error);
        context = this;
        initControls();
    }

    /**
     * Left empty so that the back button does nothing. A successful Try Again is the only way this
     * screen closes.
     */
    @Override
    public void onBackPressed() {

    }
}
