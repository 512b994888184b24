/*
 * Shows a searchable list of area-level survey summaries for one RSM user. onCreate picks the user
 * id, taking the logged-in user's own id when their type is "RSM" and the "rsm_id" intent extra
 * otherwise, then calls initControls. initControls binds the views, wires the search box to the
 * adapter's filter and starts loadASM. loadASM posts that id to the filter-survey endpoint, and
 * its response callback refills the list shared with the adapter. Any server error or exception
 * shows an alert, and dismissing it closes the screen.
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
import com.garmerel.palsons_derma.novalesnc.List.ListReportSurveyHierarchy;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListFilterSurveyASMAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFilterSurveyASM extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter's constructor; the response callback clears and refills
     * this same instance in place instead of assigning a new list.
     */
    List<ListReportSurveyHierarchy> hierarchyList;
    ListFilterSurveyASMAdapter adapter;
    MaterialEditText searchField;

    /**
     * Sent as "user_id" in the request; onCreate assigns it before initControls starts the load.
     */
    private String rsm_id = "";

    public void initControls() {
        searchField = findViewById(R.id.txtSearch);
        recyclerView = findViewById(R.id.rvASM);
        hierarchyList = new ArrayList<>();
        adapter = new ListFilterSurveyASMAdapter(hierarchyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text to the adapter's filter, so matching
                // is recomputed from the full query rather than from the last edit.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The load starts only after the list and adapter exist, because the response callback
        // writes into both.
        loadASM();
    }

    public void loadASM() {
        try {
            JSONObject data=new JSONObject();
            data.put("user_id",rsm_id);
            ApiRequest.callAPI(context, getResources().getString(R.string.api_filter_survey_user),data , new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The code is compared as the string "200"; any other value takes the
                        // error branch.
                        if (response.getString("code").equals("200")) {
                            hierarchyList.clear();
                            JSONArray data = response.getJSONObject("data").getJSONArray("resultData");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject reportObj = data.getJSONObject(i);
                                // The fourth value joins two counts with a slash, so
                                // total_doctors_survey_done "12" and total_doctors "40" become
                                // "12/40". A missing key makes getString throw, which lands in the
                                // catch below.
                                hierarchyList.add(new ListReportSurveyHierarchy(reportObj.getString("user_id"),reportObj.getString("asm_name"), reportObj.getString("area"), reportObj.getString("total_doctors_survey_done") + "/" + reportObj.getString("total_doctors"), reportObj.getString("total_patient")));
                            }
                            // Runs once after the loop, so the view redraws a single time for the
                            // whole batch.
                            adapter.notifyDataSetChanged();
                        } else {
                            hierarchyList.clear();
                            // Dismissing the alert finishes the activity, so a failed load returns
                            // the user to the previous screen.
                            Dialogs.showDialog(context,"Alert",response.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Dialogs.showDialog(context,"Alert","Unable to load ASM", new IDialog() {
                            @Override
                            public void DialogCallback() {
                                finish();
                            }
                        });
                        Log.e("Ex Load Report", e.toString());
                    }
                }
            });
        }catch (Exception e){
            // Reached when building the request body or starting the call throws synchronously,
            // before any response arrives.
            Dialogs.showDialog(context,"Alert","Unable to load ASM", new IDialog() {
                @Override
                public void DialogCallback() {
                    finish();
                }
            });
            Log.e("Ex Report", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_survey_asm);
        context = this;
        // An RSM sees their own areas; any other user type must pass the RSM's id as the "rsm_id"
        // extra. This must run before initControls, which sends the id.
        rsm_id=App.userType.equals("RSM")?App.userId:getIntent().getStringExtra("rsm_id");
        initControls();
    }
}
