/*
 * Shows a searchable list of doctors loaded from the server for a survey and, only when the "type"
 * extra equals "doctor", offers a button that opens the add-doctor screen. onCreate stores the
 * survey type and context, then calls initControls. initControls builds the adapter over the
 * shared doctors list, wires the search box to the adapter's filter and calls loadDoctors. The API
 * callback refills that same list object in place and then notifies the adapter, so the adapter
 * keeps pointing at the data it was built with.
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

import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListRvDoctorAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySurveySelectDoctor extends AppCompatActivity {

    SearchView doctorSearchView;
    RecyclerView doctorRecyclerView;
    FloatingActionButton addDoctorButton;

    /**
     * Backing list handed to doctorAdapter; loadDoctors clears and refills this same instance
     * rather than replacing it.
     */
    List<ListDoctor> doctors;
    Context context;
    String surveyType;

    ListRvDoctorAdapter doctorAdapter;

    public void initControls() {
        doctors = new ArrayList<>();
        // Relies on context and surveyType already being set, which onCreate does before calling
        // this method; "survey" and surveyType are passed to the adapter unchanged.
        doctorAdapter = new ListRvDoctorAdapter(doctors, context, "survey", surveyType);

        doctorSearchView = findViewById(R.id.txtSearch);
        doctorRecyclerView = findViewById(R.id.rvDoctors);
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        doctorRecyclerView.setAdapter(doctorAdapter);

        addDoctorButton = findViewById(R.id.fabAddDoctor);

        // matches treats "doctor" as a regex that must cover the whole string, so the button shows
        // only for exactly "doctor"; if the "type" extra is absent, surveyType is null and this
        // call throws.
        if(!surveyType.matches("doctor")) {
            addDoctorButton.setVisibility(View.GONE);
        }

        addDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared selection so no previously chosen doctor is still held in
                // App.selectedSurveyDr when the add screen opens.
                App.selectedSurveyDr = null;
                Intent intent = new Intent(context, ActivityAddDoctor.class);
                startActivity(intent);
            }
        });

        doctorSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering runs both on submit and on every text change; returning false leaves
                // the SearchView's default handling in place.
                doctorAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                doctorAdapter.getFilter().filter(s);
                return false;
            }
        });

        loadDoctors();
    }


    public void loadDoctors() {
        try {
            // Sends no parameters; the request path comes from the api_load_dr string resource.
            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_dr), null, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        // Only the string "200" counts as success; any other code shows an alert
                        // whose callback finishes this activity.
                        if(resp.getString("code").equals("200")) {
                            // Clears before parsing, so a payload that fails halfway leaves only
                            // the rows parsed before the exception, which the catch shows with an
                            // error.
                            doctors.clear();
                            // getString throws on any missing key, so every element of
                            // data.doctors must carry all seven fields or the catch below runs.
                            JSONArray jsonArray = resp.getJSONObject("data").getJSONArray("doctors");
                            // An empty array still falls through to notifyDataSetChanged, so rows
                            // shown earlier disappear along with the alert.
                            if(jsonArray.length() == 0) {
                                Dialogs.showDialog(context, "Alert", "No Doctors found", null);
                            } else {
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject doctor = jsonArray.getJSONObject(i);
                                    doctors.add(new ListDoctor(doctor.getString("doctor_id"), doctor.getString("svl_no"), doctor.getString("photo"), doctor.getString("doctor_name"), doctor.getString("mobile_number"), doctor.getString("survey_flag"), doctor.getString("speciality")));
                                }
                            }
                            doctorAdapter.notifyDataSetChanged();
                        } else {
                            Dialogs.showDialog(context, "Alert", "Unable to load doctors", new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Notifies here as well because the list has already been cleared, so the
                        // view must be told it changed.
                        doctorAdapter.notifyDataSetChanged();
                        Dialogs.showDialog(context, "Alert", "Unable to load doctors", null);
                        Log.e("Ex Report Dr Load", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // This catch only sees failures while building or sending the request; errors in the
            // response are handled inside the callback.
            Log.e("Ex Report Dr", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_select_doctor);
        surveyType = getIntent().getStringExtra("type");
        // context must be assigned before initControls, which passes it to the adapter and to the
        // API call.
        context = this;
        initControls();
    }
}
