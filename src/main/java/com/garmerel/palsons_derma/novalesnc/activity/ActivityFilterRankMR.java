/*
 * Shows ranked rows from the filter-rank API for the id in asm_id and refetches them whenever the
 * report-type or area spinner changes. onCreate chooses the id, then initControls binds the list
 * and spinners, fills the spinners in loadFilterTypes, and sends the first request through loadMR.
 * A 200 response rebuilds rankList in place for the shared adapter and sets loaded, which allows
 * spinner-driven reloads. Other responses or parse errors empty or keep the list and show a dialog
 * that finishes the activity.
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
import com.garmerel.palsons_derma.novalesnc.adapter.ListFilterRankMRAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFilterRankMR extends AppCompatActivity {

    private Context context;

    /**
     * Sent as "user_id"; it is App.userId for an ASM user and otherwise the "asm_id" intent extra,
     * which can be null if absent.
     */
    private String asm_id="";
    /**
     * Guards the spinner listeners: selection callbacks before the first successful response,
     * including those from setSelection in loadFilterTypes, start no request.
     */
    private boolean loaded=false;

    RecyclerView rankRecyclerView;
    /**
     * Shared with rankAdapter, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    List<ListReportRankHierarchy> rankList;
    ListFilterRankMRAdapter rankAdapter;

    AppCompatSpinner reportTypeSpinner, areaTypeSpinner;
    List<String> typeItems,areaItems;
    ArrayAdapter<String> typeAdapter,areaAdapter;

    public void initControls() {
        reportTypeSpinner=findViewById(R.id.txtReportType);
        areaTypeSpinner=findViewById(R.id.txtAreaType);

        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Either spinner change resends the request with both current selections.
                if(loaded)
                    loadMR();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        areaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(loaded)
                    loadMR();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        rankRecyclerView=findViewById(R.id.rvMR);
        rankList = new ArrayList<>();
        rankAdapter = new ListFilterRankMRAdapter(rankList);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankRecyclerView.setAdapter(rankAdapter);

        // Must precede loadMR, which reads the spinner positions to build the request.
        loadFilterTypes();
        loadMR();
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

        typeItems.add("Dr. Wise");
        typeItems.add("Patient Wise");
        typeAdapter.notifyDataSetChanged();
        // Explicitly selects the first entry, so the first request uses position 0, which maps to
        // "doctor".
        reportTypeSpinner.setSelection(0);

        areaItems.add("All India");
        areaItems.add("Geography");
        areaAdapter.notifyDataSetChanged();
        // Likewise starts the area filter at position 0, which maps to "allindia".
        areaTypeSpinner.setSelection(0);
    }

    public void loadMR() {
        try {

            // Only position 0 maps to "doctor" and "allindia"; every other position, including -1
            // for no selection, maps to "patient" and "geography".
            String strType=reportTypeSpinner.getSelectedItemPosition()==0?"doctor":"patient";
            String strAreaType=areaTypeSpinner.getSelectedItemPosition()==0?"allindia":"geography";
            final JSONObject jsonParams = new JSONObject();
            // With a null asm_id, org.json's put removes the key, so the server receives no
            // "user_id".
            jsonParams.put("user_id",asm_id);
            jsonParams.put("type",strType);
            jsonParams.put("geo_type",strAreaType);

            // The reply comes back through onResponse; the endpoint path is the
            // api_filter_rank_user string resource.
            ApiRequest.callAPI(context, getResources().getString(R.string.api_filter_rank_user), jsonParams, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        // getString coerces numbers to text, so a numeric code 200 also passes
                        // this check.
                        if (json.getString("code").equals("200")) {
                            // Cleared before parsing so only the newest response is shown; an
                            // empty resultData array leaves an empty list.
                            rankList.clear();
                            JSONArray reports = json.getJSONObject("data").getJSONArray("resultData");
                            for (int i = 0; i < reports.length(); i++) {
                                JSONObject reportObj = reports.getJSONObject(i);

                                // Rows are built in the order user_id, rank, psr_name, city, type,
                                // count; any missing key throws a JSONException and leaves earlier
                                // rows in the list.
                                rankList.add(new ListReportRankHierarchy(reportObj.getString("user_id"),
                                        reportObj.getString("rank"),
                                        reportObj.getString("psr_name"),
                                        reportObj.getString("city"),
                                        reportObj.getString("type"),
                                        reportObj.getString("count")));
                            }
                            rankAdapter.notifyDataSetChanged();
                            // Only a successful load turns on spinner-driven reloading.
                            loaded=true;
                        } else {
                            // Any non-200 code empties the list, then shows the server's "error"
                            // text, and dismissing the dialog finishes the activity.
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
                        // Shows the rows parsed before the failure until the dialog is dismissed
                        // and the screen closes.
                        rankAdapter.notifyDataSetChanged();
                        Dialogs.showDialog(context, "Alert", "Unable to load MR", new IDialog() {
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
            // Covers failures while building parameters or starting the call, when no response
            // will arrive.
            Dialogs.showDialog(context, "Alert", "Unable to load MR", new IDialog() {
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
        setContentView(R.layout.activity_filter_rank_mr);
        context = this;

        // An ASM user's own id is used; for other user types the caller must supply "asm_id".
        if(App.userType.equals("ASM"))
            asm_id=App.userId;
        else
            asm_id=getIntent().getStringExtra("asm_id");

        // Called after asm_id is set, because the first request goes out during initControls.
        initControls();
    }
}
