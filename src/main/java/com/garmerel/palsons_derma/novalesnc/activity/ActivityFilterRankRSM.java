/*
 * Shows ranked rows from the filter-rank API for the logged-in user and refetches them when the
 * report-type or area spinner changes. onCreate sets the layout and calls initControls, which
 * binds the list, fills both spinners through loadFilterTypes and makes the first loadRSM call.
 * Each 200 response rebuilds rankList, which the adapter shares, and sets loaded so later spinner
 * changes refetch. Error codes and parse failures show a dialog whose dismissal finishes the
 * activity.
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
import com.garmerel.palsons_derma.novalesnc.adapter.ListFilterRankRSMAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFilterRankRSM extends AppCompatActivity {

    private Context context;

    /**
     * False until the first successful response; spinner events before then are ignored, and it
     * never returns to false.
     */
    private boolean loaded=false;

    RecyclerView rankRecyclerView;
    /**
     * The adapter holds this exact list, so updates clear and refill it and then call
     * notifyDataSetChanged.
     */
    List<ListReportRankHierarchy> rankList;

    ListFilterRankRSMAdapter rankAdapter;

    AppCompatSpinner reportTypeSpinner, areaTypeSpinner;
    List<String> typeItems,areaItems;
    ArrayAdapter<String> typeAdapter,areaAdapter;

    public void initControls() {
        reportTypeSpinner=findViewById(R.id.txtReportType);
        areaTypeSpinner=findViewById(R.id.txtAreaType);

        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Refetches with both current selections once the first load has succeeded.
                if(loaded)
                    loadRSM();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        areaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(loaded)
                    loadRSM();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        rankRecyclerView=findViewById(R.id.rvRSM);
        rankList = new ArrayList<>();
        rankAdapter = new ListFilterRankRSMAdapter(rankList);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankRecyclerView.setAdapter(rankAdapter);

        // The spinners are filled before the first request because loadRSM reads their positions.
        loadFilterTypes();
        loadRSM();
    }

    public void loadFilterTypes(){
        typeItems = new ArrayList<>();
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, typeItems);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(typeAdapter);

        areaItems = new ArrayList<>();
        areaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, areaItems);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaTypeSpinner.setAdapter(areaAdapter);

        // Order matters: position 0 of each list is what loadRSM maps to "doctor" and "allindia".
        typeItems.add("Dr. Wise");
        typeItems.add("Patient Wise");
        typeAdapter.notifyDataSetChanged();

        areaItems.add("All India");
        areaItems.add("Geography");
        areaAdapter.notifyDataSetChanged();
    }

    public void loadRSM() {
        try {

            // Position 0 gives "doctor" and "allindia"; any other position, including -1 for no
            // selection, gives "patient" and "geography".
            String strType=reportTypeSpinner.getSelectedItemPosition()==0?"doctor":"patient";
            String strAreaType=areaTypeSpinner.getSelectedItemPosition()==0?"allindia":"geography";

            final JSONObject jsonParams = new JSONObject();
            // Unlike the ASM and MR screens, the id always comes from App.userId and never from
            // the intent.
            jsonParams.put("user_id", App.userId);
            jsonParams.put("type",strType);
            jsonParams.put("geo_type",strAreaType);

            // The endpoint is the api_filter_rank_user string resource; results arrive in
            // onResponse.
            ApiRequest.callAPI(context, getResources().getString(R.string.api_filter_rank_user), jsonParams, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        // getString coerces, so either a number or the text "200" is treated as
                        // success.
                        if (json.getString("code").equals("200")) {
                            // Replaces, not appends: only the latest response's rows remain.
                            rankList.clear();
                            JSONArray reports = json.getJSONObject("data").getJSONArray("resultData");
                            for (int i = 0; i < reports.length(); i++) {
                                JSONObject reportObj = reports.getJSONObject(i);

                                // Each element needs user_id, rank, rsm_name, region, type and
                                // count; one missing key throws to the catch below, leaving the
                                // rows added before it.
                                rankList.add(new ListReportRankHierarchy(reportObj.getString("user_id"),
                                        reportObj.getString("rank"),
                                        reportObj.getString("rsm_name"),
                                        reportObj.getString("region"),
                                        reportObj.getString("type"),
                                        reportObj.getString("count")));
                            }
                            rankAdapter.notifyDataSetChanged();
                            // After this, either spinner's change triggers loadRSM.
                            loaded=true;
                        } else {
                            // Non-200 codes clear the list and show the server's "error" message;
                            // dismissing it finishes the activity.
                            rankList.clear();
                            rankAdapter.notifyDataSetChanged();
                            Dialogs.showDialog(context, "Alert", json.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Refreshes so the partly parsed rows show behind the dialog that closes
                        // the screen.
                        rankAdapter.notifyDataSetChanged();
                        Dialogs.showDialog(context, "Alert", "Unable to load RSM", new IDialog() {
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
            // Reached when building the JSON parameters or starting the call throws, so no reply
            // will come.
            Dialogs.showDialog(context, "Alert", "Unable to load RSM", new IDialog() {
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
        setContentView(R.layout.activity_filter_rank_rsm);
        context = this;

        // There is no id to read from the intent here, so the controls are set up right after the
        // layout.
        initControls();
    }
}
