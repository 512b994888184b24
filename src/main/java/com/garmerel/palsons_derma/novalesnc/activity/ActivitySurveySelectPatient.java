/*
 * Lists the patients of the doctor held in App.selectedSurveyDr, with a search box that filters
 * through the adapter and a button that opens the patient consent screen. onCreate sets context
 * and calls initControls. initControls builds the adapter over the patients list, wires both
 * listeners and loads the data once. The response callback clears and refills that same list, then
 * notifies the adapter.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;

import com.garmerel.palsons_derma.novalesnc.List.ListPatient;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListRvPatientAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySurveySelectPatient extends AppCompatActivity {

    SearchView patientSearchView;
    RecyclerView patientRecyclerView;
    FloatingActionButton addPatientButton;

    /**
     * Backing list shared with patientAdapter and refilled in place by loadPatients.
     */
    List<ListPatient> patients;
    Context context;

    ListRvPatientAdapter patientAdapter;

    public void initControls() {
        patients = new ArrayList<>();
        patientAdapter = new ListRvPatientAdapter(patients, context);

        patientSearchView = findViewById(R.id.txtSearch);
        patientRecyclerView = findViewById(R.id.rvPatients);
        patientRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        patientRecyclerView.setAdapter(patientAdapter);

        addPatientButton = findViewById(R.id.fabAddPatient);

        patientSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both submit and each text change refilter; returning false keeps the
                // SearchView's default behaviour.
                patientAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                patientAdapter.getFilter().filter(s);
                return false;
            }
        });

        addPatientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityConsentPatient.class);
                startActivity(intent);
            }
        });

        // Loading happens only here, once per creation; nothing in this class reloads when
        // returning from the consent screen.
        loadPatients();
    }


    public void loadPatients() {
        try {
            JSONObject params = new JSONObject();
            // App.selectedSurveyDr must be set before this screen opens; if it is null the
            // exception lands in the outer catch, so no request is sent and the list stays empty.
            params.put("doctor_id", App.selectedSurveyDr.getId());

            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_patient), params, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        // A non-200 code shows the server's "error" text and keeps the screen
                        // open; an empty array simply shows an empty list with no alert.
                        if(resp.getString("code").equals("200")) {
                            patients.clear();
                            JSONArray jsonArray = resp.getJSONObject("data").getJSONArray("patients");
                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject patient = jsonArray.getJSONObject(i);
                                // getString throws if any of the three keys is missing, which
                                // sends control to the catch below.
                                patients.add(new ListPatient(patient.getString("patient_id"), patient.getString("patient_name"), patient.getString("mobile_number")));
                            }
                            patientAdapter.notifyDataSetChanged();
                        } else {
                            // If the response has no "error" key, getString throws and the generic
                            // message from the catch is shown instead.
                            Dialogs.showDialog(context, "Alert", resp.getString("error"), null);
                        }
                    } catch (Exception e) {
                        // Notifies because the list may already have been cleared or partly
                        // refilled before the failure.
                        patientAdapter.notifyDataSetChanged();
                        Dialogs.showDialog(context, "Alert", "Unable to load patients", null);
                        Log.e("Ex Report Dr Load", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Covers only building the parameters and issuing the call, not response handling.
            Log.e("Ex Report Dr", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_select_patient);
        context = this;
        initControls();
    }
}
