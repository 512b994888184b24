/*
 * Collects a patient's name and mobile number, checks them, and posts them with the selected
 * survey doctor's id to the add-patient API. initControls gates addPatient behind the checks.
 * addPatient reads App.selectedSurveyDr, so a doctor must already be selected before Agree is
 * tapped. On a "200" answer the patient the server returns is stored in App.selectedSurveyPatient,
 * where the patient survey screen can find it, and ActivitySurveyPatient opens in place of this
 * screen.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garmerel.palsons_derma.novalesnc.List.ListPatient;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

/**
 * The patient's consent: with a name and mobile number, agreeing adds the patient to
 * App.selectedSurveyDr, selects it in App.selectedSurveyPatient and opens its survey.
 */
public class ActivityConsentPatient extends AppCompatActivity {
    /**
     * Set in onCreate; the API callback and dialogs use it because `this` inside them is the
     * callback.
     */
    private Context context;
    MaterialEditText nameInput, mobileInput;
    Button agreeButton;

    public void initControls() {
        nameInput = findViewById(R.id.txtPatientName);
        mobileInput = findViewById(R.id.txtPatientMobile);
        agreeButton = findViewById(R.id.btnAgree);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so an empty mobile number
                // gets "Enter mobile number" rather than the length message.
                if (nameInput.getText().toString().length() == 0) {
                    nameInput.setError("Enter patient name");
                    nameInput.requestFocus();
                } else if (mobileInput.getText().toString().length() == 0) {
                    mobileInput.setError("Enter mobile number");
                    mobileInput.requestFocus();
                } else if (mobileInput.getText().toString().length() != 10) {
                    mobileInput.setError("Check mobile number");
                    mobileInput.requestFocus();
                } else {
                    addPatient();
                }
            }
        });
    }

    public void addPatient() {
        try {
            JSONObject data = new JSONObject();
            // If no doctor is selected, getId() throws NullPointerException, which the outer catch
            // logs; no request is sent.
            data.put("doctor_id", App.selectedSurveyDr.getId());
            data.put("patient_name", nameInput.getText().toString());
            data.put("mobile_number", mobileInput.getText().toString());

            ApiRequest.callAPI(context, getResources().getString(R.string.api_add_patient), data, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("code").equals("200")) {
                            JSONObject patient = response.getJSONObject("data");
                            // The patient is built from the server's "data" object, not from the
                            // input fields, so it carries the server's patient_id and stored
                            // values.
                            App.selectedSurveyPatient = new ListPatient(patient.getString("patient_id"), patient.getString("patient_name"), patient.getString("mobile_number"));
                            startActivity(new Intent(context, ActivitySurveyPatient.class));
                            // Finishing removes this screen, so Back from the survey does not
                            // return to the consent form.
                            finish();
                        } else {
                            Dialogs.showDialog(context, "Alert", response.getString("error"), null);
                        }
                    } catch (Exception e) {
                        // A missing key in the answer lands here: the error is logged and the user
                        // stays on the form.
                        Log.e("Ex Add Patient Data", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Ex Add Patient", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_patient);
        // Must be set before initControls, whose listener starts the request that uses context.
        context = this;
        initControls();
    }
}
