/*
 * Signs a user in with a mobile number and password and routes them to a dashboard chosen by their
 * role. initControls binds the fields, chains the keyboard Done action from username to password
 * to the login button, and validates input in the button's click listener. Only input that passes
 * validation reaches makeLogin, which posts credentials plus device details and the Firebase token
 * to the login endpoint. On success the response fields are stored in shared preferences and the
 * screen is replaced by the MR or manager dashboard.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;

import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {
    private MaterialEditText txtUsername, txtPassword;
    private Button btnLogin;
    private Context context;

    private void initControls() {
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);

        txtUsername.requestFocus();

        txtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the username keyboard only moves focus to the password field; returning
                // false leaves default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txtPassword.requestFocus();
                }
                return false;
            }
        });

        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the password keyboard goes through the button's click listener, so
                    // the same validation runs as for a tap.
                    btnLogin.callOnClick();
                }
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty username, then a length
                // other than 10 (e.g. 9 digits shows "Check mobile number"), then empty password.
                if (txtUsername.getText().toString().length() == 0) {
                    txtUsername.setError("Enter mobile number");
                    txtUsername.requestFocus();
                } else if (txtUsername.getText().toString().length() != 10) {
                    txtUsername.setError("Check mobile number");
                    txtUsername.requestFocus();
                } else if (txtPassword.getText().toString().length() == 0) {
                    txtPassword.setError("Enter password");
                    txtPassword.requestFocus();
                } else {
                    makeLogin();
                }
            }
        });
    }

    private void makeLogin() {
        try {
            JSONObject data = new JSONObject();
            data.put("employee_id", txtUsername.getText().toString());
            data.put("password", txtPassword.getText().toString());
            // Build.ID, Build.MANUFACTURER and Build.MODEL describe the device build and model,
            // and are sent alongside the credentials.
            data.put("device_id", Build.ID);
            data.put("device_type", Build.MANUFACTURER);
            data.put("os", "android");
            data.put("device_name", Build.MODEL);
            data.put("app_version", "0.0.7");
            // The current Firebase registration token is included so the server can link this
            // login to a push target.
            data.put("fcm_id",FirebaseInstanceId.getInstance().getToken());

            ApiRequest.callAPI(context, getResources().getString(R.string.api_login), data, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success is the string code "200"; any other code shows the server's
                        // "error" text and the user stays on this screen.
                        if (response.getString("code").equals("200")) {
                            // Clear shared preference
                            getApplicationContext().getSharedPreferences("AppData", MODE_PRIVATE).edit().clear().commit();

                            JSONObject data = response.getJSONObject("data");
                            // commit() on the line above writes synchronously, so the clear
                            // completes before these values are put. If any key is missing,
                            // getString throws before apply(), no new values are saved and the
                            // catch shows "Unable to login".
                            SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.shared_pref), Context.MODE_PRIVATE).edit();
                            editor.putString("token", data.getString("token"));
                            editor.putString("user_id", data.getString("user_id"));
                            editor.putString("user_name", data.getString("user_name"));
                            editor.putString("user_type", data.getString("user_type"));
                            editor.putString("email", data.getString("email"));
                            editor.putString("city_name", data.getString("city_name"));
                            editor.putString("asm_name", data.getString("asm_name"));
                            editor.putString("user_photo", data.getString("user_photo"));
                            editor.putString("request_id", data.getString("request_id"));
                            // The notification count is reset to "0" on every successful login.
                            editor.putString("count_notification", "0");
                            editor.apply();

                            Intent intentDash;
                            // Only user_type "MR" opens ActivityDashboard; every other type opens
                            // ActivityManagerDashboard.
                            if(data.getString("user_type").equals("MR")){
                                intentDash = new Intent(ActivityLogin.this, ActivityDashboard.class);
                            }else{
                                intentDash = new Intent(ActivityLogin.this, ActivityManagerDashboard.class);
                            }

                            // FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps the login
                            // screen off the back stack after navigation.
                            intentDash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentDash);
                            finish();
                        } else {
                            Dialogs.showDialog(context, "Alert", response.getString("error"), null);
                        }
                    } catch (Exception e) {
                        // A parsing failure shows a dialog and the user stays on this screen.
                        Dialogs.showDialog(context, "Alert", "Unable to login", null);
                        Log.e("Ex Login Data",e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the request or starting the call is only logged; no
            // dialog is shown.
            Log.e("Ex Login", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // context must be set before initControls, since makeLogin passes it to the API call and
        // the dialogs.
        initControls();
    }
}
