/*
 * Lists the doctors linked to the id passed in as mr_id and filters that list as the user types.
 * onCreate stores the id and calls initControls, which binds the adapter to the doctors list and
 * starts loadDoctors. The server reply refills the same list the adapter was given, and search
 * text goes to the adapter's filter on every change. Any failed load shows a dialog that closes
 * the activity.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.garmerel.palsons_derma.novalesnc.List.ListReportDr;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListReportDrAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityManagerSurveyReportDr extends AppCompatActivity {

    Context context;
    RecyclerView doctorList;
    List<ListReportDr> doctors;
    ListReportDrAdapter doctorAdapter;
    MaterialEditText searchField;

    /**
     * Sent to the server as user_id by loadDoctors; set from the mr_id extra in onCreate.
     */
    private String mr_id = "";

    public void initControls () {
        searchField = findViewById(R.id.txtSearch);
        doctorList = findViewById(R.id.rvDoctors);

        doctors = new ArrayList<>();
        doctorAdapter = new ListReportDrAdapter(doctors);
        doctorList.setLayoutManager(new LinearLayoutManager(this));
        doctorList.setAdapter(doctorAdapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every keystroke using the full current text; how entries are matched
                // is left to ListReportDrAdapter's filter.
                doctorAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadDoctors();
    }


    /**
     * Posts user_id and, on code 200, replaces the contents of doctors with one ListReportDr for
     * each entry in data.resultData, then refreshes the adapter. A non-200 code, an unreadable
     * reply or a failure while building the request shows a dialog whose callback finishes the
     * activity.
     */
    public void loadDoctors () {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", mr_id);
            ApiRequest.callAPI(context, getResources().getString(R.string.api_filter_survey_user), jsonObject, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    try {
                        if(jsonResponse.getString("code").equals("200")) {
                            // Cleared first so that a repeated load replaces the list rather than
                            // appending to it.
                            doctors.clear();
                            JSONArray doctorArray = jsonResponse.getJSONObject("data").getJSONArray("resultData");
                            for (int i=0; i<doctorArray.length(); i++) {
                                JSONObject doctor = doctorArray.getJSONObject(i);
                                // Every field is read with getString. An entry missing any of the
                                // five keys therefore throws, and the whole load falls into the
                                // error dialog, with the entries before it already added.
                                doctors.add(new ListReportDr(
                                        doctor.getString("doctor_id"),
                                        doctor.getString("doctor_name"),
                                        doctor.getString("photo"),
                                        doctor.getString("survey_flag"),
                                        doctor.getString("patient_count")
                                ));
                            }
                            doctorAdapter.notifyDataSetChanged();
                        } else {
                            doctors.clear();
                            Dialogs.showDialog(context, "Alert", jsonResponse.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Dialogs.showDialog(context, "Alert", "Unable to load doctors", new IDialog() {
                            @Override
                            public void DialogCallback() {
                                finish();
                            }
                        });
                        Log.e("Ex Load Report", ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Dialogs.showDialog(context, "Alert", "Unable to load doctors", new IDialog() {
                @Override
                public void DialogCallback() {
                    finish();
                }
            });
            Log.e("Ex Report", ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_survey_report_dr);
        // context is set before initControls because loadDoctors passes it to the API call and to
        // the dialogs.
        context = this;
        mr_id = getIntent().getStringExtra("mr_id");
        initControls();
    }
}
