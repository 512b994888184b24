/*
 * Shows a ranking report for doctors or patients, chosen from a spinner and filled from a server
 * request. initControls builds the RecyclerView with its adapter and the spinner, and
 * loadReportTypes fills the spinner. Picking any entry past the placeholder calls loadReports,
 * which builds the request from the selected type and the user's role in App. A successful reply
 * goes to generateRanking, which refills the shared rankings list. downloadFile sends the same
 * type to another endpoint and hands the returned URL to ActivityDownload.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garmerel.palsons_derma.novalesnc.List.ListItems;
import com.garmerel.palsons_derma.novalesnc.List.ListRank;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListRankAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityManagerRankingReport extends AppCompatActivity {

    private Context context;
    LinearLayout chartContainer;

    AppCompatSpinner reportTypeSpinner;
    /**
     * reportTypes and reportTypeLabels are parallel lists: spinner position i shows
     * reportTypeLabels[i] and sends reportTypes[i]'s id to the server.
     */
    List<ListItems> reportTypes;
    List<String> reportTypeLabels;
    ArrayAdapter<String> reportTypeAdapter;

    RecyclerView rankingList;
    List<ListRank> rankings;
    ListRankAdapter rankingAdapter;

    String rsmId;
    String asmId;

    /**
     * DOWNLOAD is the request code for the result of ActivityDownload.
     */
    private final int DOWNLOAD = 20;
    private final int STORAGE = 30;
    /**
     * downloadType is passed to ActivityDownload as the "type" extra; it starts as an empty
     * string.
     */
    String downloadType = "";
    String downloadExtra = "";

    public void downloadFile() {
        try {
            // The spinner position indexes reportTypes directly; for example, position 2 gives the
            // id "RankingPatient".
            ListItems item = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
            JSONObject params = new JSONObject();
            params.put("type", item.getId());
            ApiRequest.callAPI(context, getResources().getString(R.string.api_download_file), params, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject resp) {
                    try{
                        if (resp.getString("code").equals("200")) {
                            Intent intent = new Intent(context, ActivityDownload.class);
                            intent.putExtra("url",resp.getJSONObject("data").getString("url"));
                            intent.putExtra("type",downloadType);
                            // fileSize is read as a string and passed on as the "length" extra
                            // without conversion.
                            intent.putExtra("length",resp.getJSONObject("data").getString("fileSize"));
                            startActivityForResult(intent , DOWNLOAD);
                        } else {
                            // On a non-200 reply the server's own error text is shown, and the
                            // screen stays open.
                            Dialogs.showDialog(context, "Alert", resp.getString("error"), null);
                        }
                    }catch (Exception e){
                        // Failures while parsing the reply show a dialog, but failures while
                        // building the request are only logged.
                        Dialogs.showDialog(context, "Alert", "Unable to download file", null);
                        Log.e("Ex in file", e.toString());
                    }
                }
            });
        }catch (Exception e){
            Log.e("Ex in file", e.toString());
        }
    }

    /**
     * A row missing name, city or rank is skipped without notice and the rest still load. Each load
     * replaces the rows of the previous one.
     */
    public void generateRanking(JSONArray jsonReportArray) {
        Log.e("Ranking", "Dr");
        // The list is cleared in place because the adapter was built on this same list object.
        rankings.clear();
        for (int i = 0; i < jsonReportArray.length(); i++) {
            try {
                JSONObject jsonReport = jsonReportArray.getJSONObject(i);
                rankings.add(new ListRank(jsonReport.getString("name"), jsonReport.getString("city"), jsonReport.getString("rank")));
            } catch (Exception ig) {
            }
        }
        // A single notify after the loop redraws all rows at once.
        rankingAdapter.notifyDataSetChanged();

    }

    public void initControls() {
        rankingList = findViewById(R.id.rvRankingReport);
        rankingList.setLayoutManager(new LinearLayoutManager(ActivityManagerRankingReport.this));
        rankings = new ArrayList<>();
        // The adapter receives the rankings list while it is still empty; rows appear only after a
        // successful load.
        rankingAdapter = new ListRankAdapter(rankings);
        rankingList.setAdapter(rankingAdapter);

        reportTypeSpinner = findViewById(R.id.txtReportType);
        reportTypes = new ArrayList<>();
        reportTypeLabels = new ArrayList<>();
        reportTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, reportTypeLabels);
        reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(reportTypeAdapter);

        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Report Type" placeholder and is ignored, so the
                // setSelection(0) in loadReportTypes starts no request.
                if (position != 0) {
                    // Any other entry with a blank id shows a prompt instead of loading.
                    if (reportTypes.get(reportTypeSpinner.getSelectedItemPosition()).getId().equals("")) {
                        chartContainer.removeAllViews();
                        Toast.makeText(context, "Select report type", Toast.LENGTH_SHORT).show();
                    } else {
                        loadReports();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadReportTypes();
    }

    public void loadReportTypes() {
        // The placeholder must stay at index 0 with an empty id for the position checks in the
        // listener to hold.
        reportTypes.add(new ListItems("", "Report Type"));
        reportTypeLabels.add("Report Type");
        reportTypes.add(new ListItems("RankingDoctor", "Ranking by Doctor"));
        reportTypeLabels.add("Ranking For Doctor");
        reportTypes.add(new ListItems("RankingPatient", "Ranking by Patient"));
        reportTypeLabels.add("Ranking For Patient");

        reportTypeAdapter.notifyDataSetChanged();
        // The starting selection is the placeholder, so the screen opens with no request sent and
        // an empty list.
        reportTypeSpinner.setSelection(0);
    }

    public void loadReports() {
        try {
            ListItems item = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
            JSONObject params = new JSONObject();
            params.put("type", item.getId());
            // The ids sent depend on the role. ZSM sends this activity's asmId and rsmId; RSM
            // sends its own id as rsm_id; ASM sends its own id as asm_id and a blank rsm_id. Any
            // other role sends neither key.
            switch (App.userType) {
                case "ZSM": {
                    params.put("asm_id", asmId);
                    params.put("rsm_id", rsmId);
                    break;
                }
                case "RSM": {
                    params.put("asm_id", asmId);
                    params.put("rsm_id", App.userId);
                    break;
                }
                case "ASM": {
                    params.put("asm_id", App.userId);
                    params.put("rsm_id", "");
                    break;
                }
            }
            // doctor_id and category are always sent blank, so the ranking is not narrowed by
            // doctor or category.
            params.put("doctor_id", "");
            params.put("category", "");
            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_chart), params, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        if (resp.getString("code").equals("200")) {
                            // the chart container is never bound in this screen
                            if (chartContainer != null) {
                                chartContainer.removeAllViews();
                            }
                            // The rows are read from data.surveyData; a reply without that array
                            // is caught below and closes the screen.
                            generateRanking(resp.getJSONObject("data").getJSONArray("surveyData"));
                        } else {
                            if (chartContainer != null) {
                                chartContainer.removeAllViews();
                            }
                            // On a non-200 reply the screen closes once the dialog is dismissed,
                            // unlike downloadFile, which keeps the screen open.
                            Dialogs.showDialog(context, "Alert", resp.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Dialogs.showDialog(context, "Alert", "Unable to load report", new IDialog() {
                            @Override
                            public void DialogCallback() {
                                finish();
                            }
                        });
                        Log.e("Ex Load Report", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the request also close the screen after the dialog.
            Dialogs.showDialog(context, "Alert", "Unable to load report", new IDialog() {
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
        setContentView(R.layout.activity_manager_ranking_report);
        context = this;
        // The context field must be set before initControls, because the spinner listener and the
        // request callbacks use it.
        initControls();
    }


}
