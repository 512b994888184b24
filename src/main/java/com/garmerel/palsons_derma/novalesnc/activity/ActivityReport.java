/*
 * Shows survey report charts for the doctor held in App.selectedSurveyDr and lets the user
 * download or share the report as a file. initControls wires the views, fills the report-type
 * spinner and triggers loadReports. loadReports posts the selected type id and doctor id to the
 * chart API and, on code "200", passes the surveyData array to the builder that matches the type
 * id. Each builder inflates one chart view per question into chartLayout, using getPercentage to
 * turn option counts into whole percentages. Both buttons record pendingAction and call
 * downloadFile, which starts ActivityDownload; onActivityResult then shares the file or reports
 * the outcome.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.garmerel.palsons_derma.novalesnc.helper.Info;
import com.garmerel.palsons_derma.novalesnc.hp_chart.BarData;
import com.garmerel.palsons_derma.novalesnc.hp_chart.DoubleBarData;
import com.garmerel.palsons_derma.novalesnc.hp_chart.HPBarChart;
import com.garmerel.palsons_derma.novalesnc.hp_chart.HPDoubleBarChart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReport extends AppCompatActivity {

    LinearLayout chartLayout;
    AppCompatSpinner reportTypeSpinner;
    ArrayAdapter<String> reportTypeAdapter;
    List<String> reportTypeNames;
    /**
     * Parallel to reportTypeNames: spinner position i maps to reportItems.get(i), so
     * loadReportTypes must add to both lists in the same order.
     */
    List<ListItems> reportItems;
    ImageView downloadButton;
    ImageView shareButton;
    /**
     * Request code for ActivityDownload, matched in onActivityResult.
     */
    private final int DOWNLOAD = 20;
    /**
     * Request code whose RESULT_OK in onActivityResult reruns downloadFile.
     */
    private final int STORAGE = 30;
    /**
     * Either "download" or "share", set by the button clicks. It is sent to ActivityDownload as
     * "type", and onActivityResult reads "type" back to choose between sharing and a success
     * dialog.
     */
    String pendingAction = "";
    private Context context;

    /**
     * Looks up the selected report through the spinner position, so at least one report type must
     * be loaded. A failure while building the request is only logged, with no dialog. On code
     * "200" it forwards the returned url, the fileSize string and pendingAction to
     * ActivityDownload. Any other code shows the server error in a dialog with no callback, so the
     * activity stays open.
     */
    public void downloadFile() {
        try {
            final ListItems listItem = reportItems.get(reportTypeSpinner.getSelectedItemPosition());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", listItem.getId());
            jsonObject.put("doctor_id", App.selectedSurveyDr.getId());

            ApiRequest.callAPI(context, getResources().getString(R.string.api_download_file), jsonObject, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("code").equals("200")) {
                            Intent intent = new Intent(context, ActivityDownload.class);
                            intent.putExtra("url", response.getJSONObject("data").getString("url"));
                            intent.putExtra("type", pendingAction);
                            intent.putExtra("length", response.getJSONObject("data").getString("fileSize"));
                            startActivityForResult(intent, DOWNLOAD);
                        } else {
                            Dialogs.showDialog(context, "Alert", response.getString("error"), null);
                        }
                    } catch (Exception ex) {
                        Dialogs.showDialog(context, "Alert", "Unable to download file", null);
                        Log.e("Ex in file", ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("Ex in file", ex.toString());
        }
    }

    /**
     * Each percentage is relative to the question's "totalCount". For example, count 3 with
     * totalCount 8 gives 38, labelled "38%". With max value 100 the bars read as percentages. An
     * exception stops the loop, but charts already added to chartLayout stay.
     */
    public void generateDoctorVsPatientGraph(JSONArray jsonSurveyArray) {
        try {
            for (int questionIndex = 0; questionIndex < jsonSurveyArray.length(); questionIndex++) {
                View chartView = getLayoutInflater().inflate(R.layout.layout_bar_graph, chartLayout, false);
                TextView question = chartView.findViewById(R.id.txtQuestion);
                TextView yourAnswer = chartView.findViewById(R.id.txtYourAnswer);
                HPBarChart chart = chartView.findViewById(R.id.chart);

                JSONObject jsonSurvey = jsonSurveyArray.getJSONObject(questionIndex);
                List<BarData> barDataList = new ArrayList<>();
                question.setText(jsonSurvey.getString("survey_question"));
                yourAnswer.setText("Doctor answer : " + jsonSurvey.getString("doctor_answer"));
                JSONArray options = jsonSurvey.getJSONArray("options");
                int totalCount = Integer.parseInt(jsonSurvey.getString("totalCount"));
                for (int optionIndex = 0; optionIndex < options.length(); optionIndex++) {
                    JSONObject jsonOption = options.getJSONObject(optionIndex);
                    int count = Integer.parseInt(jsonOption.getString("count"));
                    barDataList.add(new BarData(jsonOption.getString("option"), getPercentage(count, totalCount), getPercentage(count, totalCount) + "%"));
                }
                chart.setMaxValue(100);
                chart.setBarDataList(barDataList);
                chart.build();
                chartLayout.addView(chartView);
            }
        } catch (Exception ex) {
            Log.e("Ex Generate Graph", ex.toString());
        }
    }

    /**
     * Same layout as the doctor-versus-patient builder with different keys: each option's
     * "doctorCount" against the question's "doctorCount", the answer from "selected_option" and
     * the option label from "survey_option".
     */
    public void generateDrVsDrGraph(JSONArray jsonSurveyArray) {
        try {
            Log.e("Creating", "Graph");
            for (int questionIndex = 0; questionIndex < jsonSurveyArray.length(); questionIndex++) {
                View chartView = getLayoutInflater().inflate(R.layout.layout_bar_graph, chartLayout, false);
                TextView question = chartView.findViewById(R.id.txtQuestion);
                TextView yourAnswer = chartView.findViewById(R.id.txtYourAnswer);
                HPBarChart chart = chartView.findViewById(R.id.chart);

                JSONObject jsonSurvey = jsonSurveyArray.getJSONObject(questionIndex);
                List<BarData> barDataList = new ArrayList<>();
                question.setText(jsonSurvey.getString("survey_question"));
                yourAnswer.setText("Doctor answer : " + jsonSurvey.getString("selected_option"));
                JSONArray options = jsonSurvey.getJSONArray("options");
                int totalCount = Integer.parseInt(jsonSurvey.getString("doctorCount"));
                for (int optionIndex = 0; optionIndex < options.length(); optionIndex++) {
                    JSONObject jsonOption = options.getJSONObject(optionIndex);
                    int count = Integer.parseInt(jsonOption.getString("doctorCount"));
                    barDataList.add(new BarData(jsonOption.getString("survey_option"), getPercentage(count, totalCount), getPercentage(count, totalCount) + "%"));
                }
                chart.setMaxValue(100);
                chart.setBarDataList(barDataList);
                chart.build();
                chartLayout.addView(chartView);
            }
        } catch (Exception ex) {
            Log.e("Ex Generate Graph", ex.toString());
        }
    }

    /**
     * Each option gets two bars. One is doctorPatientCount over totalDoctorPatientCount and the
     * other is patientCount over totalPatientCount, and both percentages share one label on two
     * lines. For example, 2 of 4 and 1 of 4 give the label "50%\n25%".
     */
    public void generatePatientVsPatientGraph(JSONArray jsonSurveyArray) {
        try {
            for (int questionIndex = 0; questionIndex < jsonSurveyArray.length(); questionIndex++) {
                View chartView = getLayoutInflater().inflate(R.layout.layout_double_bar_graph, chartLayout, false);
                TextView question = chartView.findViewById(R.id.txtQuestion);
                HPDoubleBarChart chart = chartView.findViewById(R.id.chart);

                JSONObject jsonSurvey = jsonSurveyArray.getJSONObject(questionIndex);
                List<DoubleBarData> barDataList = new ArrayList<>();
                question.setText(jsonSurvey.getString("survey_question"));
                JSONArray options = jsonSurvey.getJSONArray("options");
                int totalCount = Integer.parseInt(jsonSurvey.getString("totalDoctorPatientCount"));
                int patientTotalCount = Integer.parseInt(jsonSurvey.getString("totalPatientCount"));
                for (int optionIndex = 0; optionIndex < options.length(); optionIndex++) {
                    JSONObject jsonOption = options.getJSONObject(optionIndex);
                    int count = Integer.parseInt(jsonOption.getString("doctorPatientCount"));
                    int patientCount = Integer.parseInt(jsonOption.getString("patientCount"));
                    barDataList.add(new DoubleBarData(jsonOption.getString("survey_option"),
                            getPercentage(count, totalCount) + "%\n" + getPercentage(patientCount, patientTotalCount) + "%",
                            getPercentage(count, totalCount),
                            getPercentage(patientCount, patientTotalCount)));
                }
                chart.setMaxValue(100);
                chart.setDoubleBarDataList(barDataList);
                chart.build();
                chartLayout.addView(chartView);
            }
        } catch (Exception ex) {
            Log.e("Ex Generate Graph", ex.toString());
        }
    }
    /**
     * Builds a RecyclerView in code, fills it with name, city and rank rows, and adds it to
     * chartLayout in place of charts. A row that fails to parse is skipped and the remaining rows
     * are still added.
     */
    public void generateRanking(JSONArray jsonReportArray) {
        Log.e("Ranking", "Dr");
        RecyclerView recyclerView = new RecyclerView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<ListRank> rankList = new ArrayList<>();
        ListRankAdapter listRankAdapter = new ListRankAdapter(rankList);
        recyclerView.setAdapter(listRankAdapter);

        for (int i = 0; i < jsonReportArray.length(); i++) {
            try {
                JSONObject jsonReport = jsonReportArray.getJSONObject(i);
                rankList.add(new ListRank(jsonReport.getString("name"), jsonReport.getString("city"), jsonReport.getString("rank")));
            } catch (Exception ex) {

            }
        }
        listRankAdapter.notifyDataSetChanged();
        chartLayout.addView(recyclerView);
    }

    /**
     * Rounds to the nearest whole percent. For example, 3 of 8 is 0.375 × 100 = 37.5, which rounds
     * to 38. A zero total returns 0 instead of dividing by zero.
     */
    public int getPercentage(int obtained, int total) {
        if (obtained == 0 || total == 0) return 0;
        return Math.round(((float) obtained / (float) total) * 100);
    }

    /**
     * Must run after setContentView. The spinner listener is attached before loadReportTypes fills
     * the list, and loadReports is then also called directly for the first report.
     */
    public void initControls() {
        chartLayout = findViewById(R.id.layoutChart);
        downloadButton = findViewById(R.id.imgDownload);
        shareButton = findViewById(R.id.imgShare);
        reportTypeSpinner = findViewById(R.id.txtReportType);
        reportItems = new ArrayList<>();
        reportTypeNames = new ArrayList<>();
        reportTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, reportTypeNames);
        reportTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        reportTypeSpinner.setAdapter(reportTypeAdapter);
        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection starts a new request. Because the response handler clears
                // chartLayout first, the new report replaces the previous one rather than stacking
                // under it.
                loadReports();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the permission check, so it is still in place if downloadFile
                // runs later from the STORAGE branch of onActivityResult.
                pendingAction = "download";
                if (Info.getPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final ListItems listItem = reportItems.get(reportTypeSpinner.getSelectedItemPosition());
                    // Ranking report ids are refused with a toast instead of requesting a file.
                    if (listItem.getId().equals("RankingDoctor") || listItem.getId().equals("RankingPatient")) {
                        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show();
                    } else downloadFile();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = "share";
                if (Info.getPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final ListItems listItem = reportItems.get(reportTypeSpinner.getSelectedItemPosition());
                    if (listItem.getId().equals("RankingDoctor") || listItem.getId().equals("RankingPatient")) {
                        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show();
                    } else downloadFile();
                }
            }
        });

        loadReportTypes();
        loadReports();

    }



    /**
     * The ids ("Doctor", "Patient", "DoctorPatient") are sent as "type" to both APIs and matched
     * in loadReports, and the display names are added in the same order. setSelection(0) makes the
     * spinner position read 0 for the first load.
     */
    public void loadReportTypes() {
        reportItems.add(new ListItems("Doctor", "Doctor vs All India Doctors"));
        reportTypeNames.add("Doctor vs All India Doctors");
        reportItems.add(new ListItems("Patient", "Doctor patient vs All India Patients"));
        reportTypeNames.add("Doctor patient vs All India Patients");
        reportItems.add(new ListItems("DoctorPatient", "Doctor vs Patients"));
        reportTypeNames.add("Doctor vs Patients");
        reportTypeAdapter.notifyDataSetChanged();
        reportTypeSpinner.setSelection(0);
    }

    /**
     * selectedItem is captured when the request is made, so the response is routed by the type
     * that was requested, even if the spinner has changed since. A non-200 code or a failure while
     * reading the response leaves chartLayout empty or unchanged, and the dialog's callback
     * finishes the activity.
     */
    public void loadReports() {
        try {
            final ListItems selectedItem = reportItems.get(reportTypeSpinner.getSelectedItemPosition());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", selectedItem.getId());
            jsonObject.put("doctor_id", App.selectedSurveyDr.getId());
            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_chart), jsonObject, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("code").equals("200")) {
                            // Clearing before building keeps charts from piling up across reloads.
                            chartLayout.removeAllViews();
                            if (selectedItem.getId().equals("Doctor")) {
                                generateDrVsDrGraph(response.getJSONObject("data").getJSONArray("surveyData"));
                            } else if (selectedItem.getId().equals("Patient")) {
                                generatePatientVsPatientGraph(response.getJSONObject("data").getJSONArray("surveyData"));
                            } else if (selectedItem.getId().equals("DoctorPatient")) {
                                generateDoctorVsPatientGraph(response.getJSONObject("data").getJSONArray("surveyData"));
                            } else if (selectedItem.getId().equals("RankingDoctor")) {
                                generateRanking(response.getJSONObject("data").getJSONArray("surveyData"));
                            } else if (selectedItem.getId().equals("RankingPatient")) {
                                generateRanking(response.getJSONObject("data").getJSONArray("surveyData"));
                            }
                        } else {
                            chartLayout.removeAllViews();
                            Dialogs.showDialog(context, "Alert", response.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Dialogs.showDialog(context, "Alert", "Unable to load report", new IDialog() {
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
            Dialogs.showDialog(context, "Alert", "Unable to load report", new IDialog() {
                @Override
                public void DialogCallback() {
                    finish();
                }
            });
            Log.e("Ex Report", ex.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; any other result code from ActivityDownload is ignored.
        if (requestCode == DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                String status = data.getStringExtra("status");
                String type = data.getStringExtra("type");
                // A failed download is reported as failed; any other status than "done" as aborted
                // by the user.
                if (status.equals("done") && type.equals("share")) {
                    shareFile(data.getStringExtra("file"));
                } else if (status.equals("done") && type.equals("download")) {
                    Dialogs.showDialog(context, "Success", "File downloaded successfully", null);
                } else if (status.equals("failed")) {
                    Dialogs.showDialog(context, "Alert", "File download failed", null);
                } else Dialogs.showDialog(context, "Success", "File download aborted by user", null);
            }
        } else if (requestCode == STORAGE) {
            // Resumes the pending download or share using the pendingAction set by the button that
            // was pressed.
            if (resultCode == RESULT_OK) {
                downloadFile();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        context = this;
        initControls();
    }

    public void shareFile(String filepath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(filepath);
        if (file.exists()) {
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Novale SNC Survey");
            intent.putExtra(Intent.EXTRA_TEXT, "PFA");

            startActivity(Intent.createChooser(intent,
                    "Share report with"));
        }
    }
}
