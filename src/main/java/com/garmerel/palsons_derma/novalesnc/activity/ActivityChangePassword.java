/*
 * Checks three password fields and posts the old and new password to the change-password API, then
 * shows the server's answer. initControls wires the button, whose click runs the checks in order
 * and calls changePassword only when all of them pass. onCreate must set context before any click,
 * because the request and the dialogs inside the anonymous callbacks use it. A "200" code shows a
 * success dialog whose callback finishes the activity; any other code shows the server's "error"
 * text and leaves the screen open.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

/**
 * Changes the user's password: the old one, then the new one typed twice.
 */
public class ActivityChangePassword extends AppCompatActivity {
    /**
     * Set to the activity in onCreate; inside the anonymous callbacks below, `this` would be the
     * callback, so they use this field instead.
     */
    private Context context;
    MaterialEditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    Button changeButton;

    public void initControls() {
        oldPasswordInput = findViewById(R.id.txtOldPassword);
        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        changeButton = findViewById(R.id.btnChangePassword);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure, so only one field shows an error at a
                // time; for example, an empty old password is reported even when the other two
                // fields are also wrong.
                if (oldPasswordInput.getText().toString().length() == 0) {
                    oldPasswordInput.setError("Enter old password");
                    oldPasswordInput.requestFocus();
                } else if (newPasswordInput.getText().toString().length() == 0) {
                    newPasswordInput.setError("Enter new password");
                    newPasswordInput.requestFocus();
                } else if (!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
                    confirmPasswordInput.setError("Passwords do not match");
                    confirmPasswordInput.requestFocus();
                } else {
                    changePassword();
                }
            }
        });
    }

    public void changePassword() {
        try {
            JSONObject data = new JSONObject();
            data.put("old_password", oldPasswordInput.getText().toString());
            data.put("new_password", newPasswordInput.getText().toString());

            // The body holds exactly the two keys set above. The endpoint URL comes from a string
            // resource.
            ApiRequest.callAPI(context, getResources().getString(R.string.api_change_password), data, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The code is compared as the string "200". A missing "code" or "error"
                        // key throws JSONException, which the catch below logs without showing any
                        // dialog.
                        if (response.getString("code").equals("200")) {
                            Dialogs.showDialog(context, "Success", "Password changed successfully", new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    // The screen closes only when the success dialog calls back.
                                    finish();
                                }
                            });
                        } else {
                            // With a null callback the user stays on this screen and can try
                            // again.
                            Dialogs.showDialog(context, "Alert", response.getString("error"), null);
                        }
                    } catch (Exception e) {
                        Log.e("Ex Change Password", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the body or starting the call throws; in that case nothing is
            // sent.
            Log.e("Ex Change Password", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // This must come before initControls, whose click handler leads to requests that use
        // context.
        context = this;
        initControls();
    }
}
