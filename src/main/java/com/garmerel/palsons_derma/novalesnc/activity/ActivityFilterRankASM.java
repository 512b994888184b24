/*
 * Shows ranked rows from the filter-rank API for the id in rsm_id and refetches them when either
 * spinner changes: report type (doctor or patient) and area (all-India or geography). onCreate
 * picks the id, then initControls binds the views, fills the spinners through loadFilterTypes and
 * makes the first loadASM request. Each successful response replaces the contents of rankList,
 * which the adapter shares. It also sets loaded, which lets later spinner changes trigger new
 * requests. A server error or a parse failure shows a dialog whose dismissal closes the screen.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.garmerel.palsons_derma.novalesnc.List.ListReportRankHierarchy;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListFilterRankASMAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFilterRankASM extends AppCompatActivity {

    private Context context;

    /**
     * Sent as "user_id" in every request; onCreate sets it from the logged-in user or from the
     * launching intent.
     */
    private String rsm_id="";
    /**
     * Stays false until the first 200 response, so selection events fired before then start no
     * extra request; nothing sets it back to false.
     */
    private boolean loaded=false;

    RecyclerView rankRecyclerView;
    /**
     * The adapter holds this same list instance, so loadASM clears and refills it in place and
     * then calls notifyDataSetChanged.
     */
    List<ListReportRankHierarchy> rankList;

    ListFilterRankASMAdapter rankAdapter;

    AppCompatSpinner reportTypeSpinner, areaTypeSpinner;
    List<String> typeItems,areaItems;
    ArrayAdapter<String> typeAdapter,areaAdapter;

    public void initControls() {
        reportTypeSpinner=findViewById(R.id.txtReportType);
        areaTypeSpinner=findViewById(R.id.txtAreaType);

        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Refetches with the new selection only after the first load has succeeded.
                if(loaded)
                    loadASM();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        areaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The area spinner follows the same rule, so changing either filter sends both
                // current selections.
                if(loaded)
                    loadASM();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        rankRecyclerView=findViewById(R.id.rvASM);
        rankList = new ArrayList<>();
        rankAdapter = new ListFilterRankASMAdapter(rankList);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankRecyclerView.setAdapter(rankAdapter);

        // The spinners get their adapters and items before the first request, because loadASM
        // reads their selected positions.
        loadFilterTypes();
        loadASM();
    }

    public void loadASM() {
        try {

            // Position 0 sends "doctor" and "allindia"; any other position, including no selection
            // (-1), sends "patient" and "geography".
            String strType=reportTypeSpinner.getSelectedItemPosition()==0?"doctor":"patient";
            String strAreaType=areaTypeSpinner.getSelectedItemPosition()==0?"allindia":"geography";

            final JSONObject jsonParams = new JSONObject();
            // If the intent had no "rsm_id" the value is null, and org.json's put with null
            // removes the key, so the request then has no "user_id".
            jsonParams.put("user_id",rsm_id);
            jsonParams.put("type",strType);
            jsonParams.put("geo_type",strAreaType);

            // The endpoint comes from the api_filter_rank_user string resource; the reply arrives
            // in onResponse below.
            ApiRequest.callAPI(context, getResources().getString(R.string.api_filter_rank_user), jsonParams, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        // getString coerces the value, so both a numeric 200 and the string "200"
                        // count as success.
                        if (json.getString("code").equals("200")) {
                            // Clearing first means the list holds only the latest response, and an
                            // empty resultData array leaves it empty.
                            rankList.clear();
                            JSONArray reports = json.getJSONObject("data").getJSONArray("resultData");
                            for (int i = 0; i < reports.length(); i++) {
                                JSONObject reportObj = reports.getJSONObject(i);

                                // Each element must carry all six keys, passed in the order
                                // user_id, rank, asm_name, area, type, count; a missing key throws
                                // into the catch below and keeps the rows added so far.
                                rankList.add(new ListReportRankHierarchy(reportObj.getString("user_id"),
                                        reportObj.getString("rank"),
                                        reportObj.getString("asm_name"),
                                        reportObj.getString("area"),
                                        reportObj.getString("type"),
                                        reportObj.getString("count")));
                            }
                            rankAdapter.notifyDataSetChanged();
                            // From here on, spinner changes trigger loadASM.
                            loaded=true;
                        } else {
                            // The list is emptied so stale rows don't stay visible behind the
                            // error dialog.
                            rankList.clear();
                            rankAdapter.notifyDataSetChanged();
                            // Any non-200 response shows the server error and closes the screen
                            // when the dialog is dismissed.
                            Dialogs.showDialog(context, "Alert", json.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Refreshes to show whatever rows were parsed before the failure, behind a
                        // dialog that closes the screen when dismissed.
                        rankAdapter.notifyDataSetChanged();
                        Dialogs.showDialog(context, "Alert", "Unable to load ASM", new IDialog() {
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
            // Reached when building the parameters or starting the call throws; nothing is
            // pending, so the screen closes after the dialog.
            Dialogs.showDialog(context, "Alert", "Unable to load ASM", new IDialog() {
                @Override
                public void DialogCallback() {
                    finish();
                }
            });
            Log.e("Ex Report", ex.toString());
        }
    }

    /**
     * Each adapter is attached while its list is still empty, and notifyDataSetChanged afterwards
     * makes the spinner show the added items.
     */
    public void loadFilterTypes(){
        typeItems = new ArrayList<>();
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, typeItems);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(typeAdapter);

        areaItems = new ArrayList<>();
        areaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, areaItems);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaTypeSpinner.setAdapter(areaAdapter);

        // Item order matters: loadASM turns position 0 into "doctor" and "allindia", so reordering
        // these entries changes what is requested.
        typeItems.add("Dr. Wise");
        typeItems.add("Patient Wise");
        typeAdapter.notifyDataSetChanged();

        areaItems.add("All India");
        areaItems.add("Geography");
        areaAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_rank_asm);
        context = this;

        // An RSM user sees rows for their own id; any other user type needs an "rsm_id" extra in
        // the launching intent.
        if(App.userType.equals("RSM"))
            rsm_id=App.userId;
        else
            rsm_id=getIntent().getStringExtra("rsm_id");

        // Runs after rsm_id is set, because it sends the first request.
        initControls();
    }
}
