/*
 * Shows survey report charts for one doctor, chosen with a report-type spinner, and lets the user
 * download or share the selected report as a file. onCreate reads the doctor id and patient count
 * from the launching intent. initControls then wires the views and fills the spinner. Each real
 * selection calls loadReports, which posts the type and doctor id to the server and passes the
 * returned surveyData array to one of three chart builders; these append inflated views to
 * chartLayout. Both buttons go through downloadFile, which starts ActivityDownload, and
 * onActivityResult uses the echoed pendingAction to choose between sharing the file and showing a
 * message.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class ActivityManagerSurveyReport extends AppCompatActivity {

    private Context context;
    LinearLayout chartLayout;
    AppCompatSpinner reportTypeSpinner;
    /**
     * Runs parallel to reportTypeNames. The spinner shows the names, but the selected position
     * indexes this list to get the id, so both lists must be filled in the same order.
     */
    List<ListItems> reportTypes;
    List<String> reportTypeNames;
    ArrayAdapter<String> reportTypeAdapter;
    ImageView downloadButton;
    ImageView shareButton;
    /**
     * Request codes. downloadFile passes DOWNLOAD to startActivityForResult, and onActivityResult
     * answers STORAGE by retrying downloadFile when the result is OK.
     */
    private final int DOWNLOAD = 20;
    private final int STORAGE = 30;
    /**
     * Either "download" or "share", set by the button pressed. downloadFile sends it to
     * ActivityDownload, which returns it as the type extra so onActivityResult knows whether to
     * share the finished file.
     */
    String pendingAction = "";
    String reportType = "";
    String doctorId = "";
    /**
     * Set from the patient_count extra. The string "0" blocks the Doctor vs Patients report in the
     * spinner listener.
     */
    private String patientCount = "";


    /**
     * Asks the server for a file URL for the selected report type, then starts the download
     * activity with that URL, the file size and pendingAction. An answer that can't be read shows
     * an error; other exceptions are only logged.
     */
    public void downloadFile () {
        try {
            final ListItems listItem = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", listItem.getId());
            jsonObject.put("doctor_id", doctorId);
            ApiRequest.callAPI(context, getResources().getString(R.string.api_download_file), jsonObject, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    try {
                        if(jsonResponse.getString("code").equals("200")) {
                            Intent intent = new Intent(context, ActivityDownload.class);
                            intent.putExtra("url", jsonResponse.getJSONObject("data").getString("url"));
                            intent.putExtra("type", pendingAction);
                            intent.putExtra("length", jsonResponse.getJSONObject("data").getString("fileSize"));
                            startActivityForResult(intent, DOWNLOAD);
                        } else {
                            Dialogs.showDialog(context, "Alert", jsonResponse.getString("error"), null);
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
     * Adds one bar chart per survey question, with one bar per option sized as that option's count
     * over the question's totalCount, in percent. For example, count 3 of totalCount 12 gives a
     * bar of 25 labelled "25%". The maximum is set to 100, so every bar uses a 0 to 100 scale. A
     * missing key or a non-numeric count ends the loop. Charts for earlier questions stay, and the
     * failing question's view is never added.
     */
    public void generateDoctorVsPatientGraph (JSONArray jsonSurveyArray) {
        try {
            for(int i=0; i<jsonSurveyArray.length(); i++) {
                // Inflated with attachToRoot false so chartLayout supplies the layout params, but
                // the view is attached only after its chart is built.
                View view = getLayoutInflater().inflate(R.layout.layout_bar_graph, chartLayout,false);
                TextView txtQuestion = view.findViewById(R.id.txtQuestion);
                TextView txtDoctorAnswer = view.findViewById(R.id.txtYourAnswer);
                HPBarChart chart = view.findViewById(R.id.chart);
                JSONObject jsonSurvey = jsonSurveyArray.getJSONObject(i);

                List<BarData> surveyBarData = new ArrayList<>();
                txtQuestion.setText(jsonSurvey.getString("survey_question"));
                txtDoctorAnswer.setText("Doctor answer : " + jsonSurvey.getString("doctor_answer"));

                JSONArray jsonOptionArray = jsonSurvey.getJSONArray("options");
                int totalCount = Integer.parseInt(jsonSurvey.getString("totalCount"));
                for (int j=0; j < jsonOptionArray.length(); j++) {
                    JSONObject jsonOption = jsonOptionArray.getJSONObject(j);
                    int count = Integer.parseInt(jsonOption.getString("count"));
                    BarData barData = new BarData(jsonOption.getString("option"), getPercentage(count, totalCount), getPercentage(count, totalCount)+"%");
                    surveyBarData.add(barData);
                }

                chart.setMaxValue(100);
                chart.setBarDataList(surveyBarData);
                chart.build();
                chartLayout.addView(view);
            }
        } catch (Exception ex) {
            Log.e("Ex Generate Graph", ex.toString());
        }
    }

    /**
     * Builds the same layout as generateDoctorVsPatientGraph but reads the doctor-side keys.
     * selected_option is shown as the user's answer, and each option's doctorCount is taken over
     * the question's doctorCount. For example, 5 of 20 gives a bar of 25 labelled "25%". An
     * exception ends the loop in the same way.
     */
    public void generateDrVsDrGraph (JSONArray jsonSurveyArray) {
        try {
            Log.e("Creating", "Graph");
            for(int i=0; i<jsonSurveyArray.length(); i++) {
                View view = getLayoutInflater().inflate(R.layout.layout_bar_graph, chartLayout,false);
                TextView txtQuestion = view.findViewById(R.id.txtQuestion);
                TextView txtDoctorAnswer = view.findViewById(R.id.txtYourAnswer);
                HPBarChart chart = view.findViewById(R.id.chart);
                JSONObject jsonSurvey = jsonSurveyArray.getJSONObject(i);

                List<BarData> surveyBarData = new ArrayList<>();
                txtQuestion.setText(jsonSurvey.getString("survey_question"));
                txtDoctorAnswer.setText("Your answer : " + jsonSurvey.getString("selected_option"));

                JSONArray jsonOptionArray = jsonSurvey.getJSONArray("options");
                int totalCount = Integer.parseInt(jsonSurvey.getString("doctorCount"));
                for (int j=0; j < jsonOptionArray.length(); j++) {
                    JSONObject jsonOption = jsonOptionArray.getJSONObject(j);
                    int count = Integer.parseInt(jsonOption.getString("doctorCount"));
                    BarData barData = new BarData(jsonOption.getString("survey_option"), getPercentage(count, totalCount), getPercentage(count, totalCount)+"%");
                    surveyBarData.add(barData);
                }

                chart.setMaxValue(100);
                chart.setBarDataList(surveyBarData);
                chart.build();
                chartLayout.addView(view);
            }
        } catch (Exception ex) {
            Log.e("Ex Generate Graph", ex.toString());
        }
    }

    /**
     * Adds a two-bar chart per question that compares two shares for each option:
     * doctorPatientCount over totalDoctorPatientCount, and patientCount over totalPatientCount.
     * With 2 of 8 and 30 of 200, the bars are 25 and 15 and the label shows "25%" and "15%" on
     * separate lines. Each share is taken against its own total, so equal counts can give
     * different bars.
     */
    public void generatePatientVsPatientGraph (JSONArray jsonSurveyArray) {
        try {
            for(int i=0; i<jsonSurveyArray.length(); i++) {
                View view = getLayoutInflater().inflate(R.layout.layout_double_bar_graph, chartLayout,false);
                TextView txtQuestion = view.findViewById(R.id.txtQuestion);
                HPDoubleBarChart chart = view.findViewById(R.id.chart);
                JSONObject jsonSurvey = jsonSurveyArray.getJSONObject(i);

                List<DoubleBarData> surveyBarData = new ArrayList<>();
                txtQuestion.setText(jsonSurvey.getString("survey_question"));

                JSONArray jsonOptionArray = jsonSurvey.getJSONArray("options");
                int totalDoctorPatientCount = Integer.parseInt(jsonSurvey.getString("totalDoctorPatientCount"));
                int totalPatientCount = Integer.parseInt(jsonSurvey.getString("totalPatientCount"));
                for (int j=0; j < jsonOptionArray.length(); j++) {
                    JSONObject jsonOption = jsonOptionArray.getJSONObject(j);
                    int doctorPatientCount = Integer.parseInt(jsonOption.getString("doctorPatientCount"));
                    // This local shadows the patientCount field, so the field keeps its intent
                    // value.
                    int patientCount = Integer.parseInt(jsonOption.getString("patientCount"));
                    DoubleBarData barData = new DoubleBarData(jsonOption.getString("survey_option"), getPercentage(doctorPatientCount, totalDoctorPatientCount)+"%\n"+getPercentage(patientCount, totalPatientCount)+"%",
                            getPercentage(doctorPatientCount, totalDoctorPatientCount), getPercentage(patientCount, totalPatientCount));
                    surveyBarData.add(barData);
                }

                chart.setMaxValue(100);
                chart.setDoubleBarDataList(surveyBarData);
                chart.build();
                chartLayout.addView(view);
            }
        } catch (Exception ex) {
            Log.e("Ex Generate Graph", ex.toString());
        }
    }

    /**
     * Builds a full-size RecyclerView in code and appends it to chartLayout, listing the name,
     * city and rank of each entry. Entries are added to listRanks after it is handed to the
     * adapter, and a single notifyDataSetChanged follows the loop. Unlike in the graph builders,
     * an entry that fails to parse is skipped on its own and the rest are still listed.
     */
    public void generateRanking (JSONArray jsonReportArray) {
        Log.e("Ranking", "Dr");
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<ListRank> listRanks = new ArrayList<>();
        ListRankAdapter listRankAdapter = new ListRankAdapter(listRanks);
        recyclerView.setAdapter(listRankAdapter);

        for (int i=0; i<jsonReportArray.length(); i++) {
            try {
                JSONObject jsonReport = jsonReportArray.getJSONObject(i);
                listRanks.add(new ListRank(jsonReport.getString("name"), jsonReport.getString("city"), jsonReport.getString("rank")));
            } catch (Exception ex) {
            }
        }

        listRankAdapter.notifyDataSetChanged();
        chartLayout.addView(recyclerView);
    }

    /**
     * Rounded percentage of obtained over total. Returns 0 when either value is zero, which avoids
     * dividing by zero. For example, (1, 3) gives 33 and (2, 3) gives 67. No upper bound is
     * applied.
     */
    public int getPercentage(int obtained, int total){
        if(obtained == 0 || total == 0) {
            return 0;
        } else {
            // Both operands are cast to float, because integer division would give 0 whenever
            // obtained is smaller than total. Math.round on a float returns an int and rounds
            // halves up, so (1, 8) gives 12.5 and then 13.
            return Math.round(((float) obtained / (float) total) * 100);
        }
    }

    /**
     * Must run after setContentView and after context is set, because it looks up views and its
     * listeners use context. The lists and the adapter are created before loadReportTypes, which
     * fills them and selects the placeholder entry.
     */
    public void initControls () {
        chartLayout = findViewById(R.id.layoutChart);
        downloadButton = findViewById(R.id.imgDownload);
        shareButton = findViewById(R.id.imgShare);
        reportTypeSpinner = findViewById(R.id.txtReportType);


        reportTypes = new ArrayList<>();
        reportTypeNames = new ArrayList<>();
        reportTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, reportTypeNames);
        reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(reportTypeAdapter);
        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinner's own selection rather than the position argument; both refer
                // to the same entry in reportTypes.
                final  ListItems listItem = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
                // The placeholder at index 0 has an empty id. Choosing it clears any charts and
                // asks for a real selection instead of calling the server.
                if(listItem.getId().equals("")){
                    chartLayout.removeAllViews();
                    Toast.makeText(context, "Select report type", Toast.LENGTH_SHORT).show();
                } else {
                    // Doctor vs Patients is refused when the intent reported a patient count of
                    // "0". Charts already shown are left in place.
                    if(listItem.getId().equals("DoctorPatient") && patientCount.equals("0")) {
                        Toast.makeText(context, "No Patient Available", Toast.LENGTH_SHORT).show();
                    } else {
                        loadReports();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check so that a later retry through downloadFile still
                // carries the action the user chose.
                pendingAction = "download";
                // When Info.getPermission returns false, this handler does nothing more.
                if (Info.getPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final  ListItems listItem = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
                    // Ranking ids are refused for both download and share. Every other id,
                    // including the empty placeholder id, goes on to downloadFile.
                    if(listItem.getId().equals("RankingDoctor") || listItem.getId().equals("RankingPatient")) {
                        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show();
                    } else {
                        downloadFile();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = "share";
                if (Info.getPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final  ListItems listItem = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
                    if(listItem.getId().equals("RankingDoctor") || listItem.getId().equals("RankingPatient")) {
                        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show();
                    } else {
                        downloadFile();
                    }
                }
            }
        });

        loadReportTypes();
    }

    /**
     * Index 0 is a placeholder with an empty id, which the spinner listener treats as no
     * selection. Each add to reportTypes is paired with the same label in reportTypeNames so that
     * positions line up.
     */
    public void loadReportTypes () {
        reportTypes.add(new ListItems("", "Report Type")); reportTypeNames.add("Report Type");
        reportTypes.add(new ListItems("Doctor", "Doctor vs All India Doctors")); reportTypeNames.add("Doctor vs All India Doctors");
        reportTypes.add(new ListItems("Patient", "Doctor patient vs All India Patients")); reportTypeNames.add("Doctor patient vs All India Patients");
        reportTypes.add(new ListItems("DoctorPatient", "Doctor vs Patients")); reportTypeNames.add("Doctor vs Patients");
        reportTypeAdapter.notifyDataSetChanged();
        reportTypeSpinner.setSelection(0);
    }

    /**
     * Requests chart data for the selected type and doctor, sending empty asm_id, rsm_id and
     * category. A non-200 code, an unreadable reply or a failure while building the request each
     * show a dialog, and the dialog's callback finishes the activity.
     */
    public void loadReports () {
        try {
            // Captured when the request is sent, so the reply is drawn for this type even if the
            // spinner changes before it arrives.
            final ListItems listItem = reportTypes.get(reportTypeSpinner.getSelectedItemPosition());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", listItem.getId());
            jsonObject.put("doctor_id", doctorId);
            jsonObject.put("asm_id", "");
            jsonObject.put("rsm_id", "");
            jsonObject.put("category", "");
            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_chart), jsonObject, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    try {
                        if(jsonResponse.getString("code").equals("200")) {
                            // Cleared only once a good reply arrives. The previous report stays
                            // visible while the request is pending, and new charts don't pile onto
                            // old ones.
                            chartLayout.removeAllViews();
                            // An id with no branch here leaves chartLayout empty.
                            if(listItem.getId().equals("Doctor")) {
                                generateDrVsDrGraph(jsonResponse.getJSONObject("data").getJSONArray("surveyData"));
                            } else if(listItem.getId().equals("Patient")) {
                                generatePatientVsPatientGraph(jsonResponse.getJSONObject("data").getJSONArray("surveyData"));
                            } else if(listItem.getId().equals("DoctorPatient")) {
                                generateDoctorVsPatientGraph(jsonResponse.getJSONObject("data").getJSONArray("surveyData"));
                            }
                        } else {
                            chartLayout.removeAllViews();
                            Dialogs.showDialog(context, "Alert", jsonResponse.getString("error"), new IDialog() {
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

    /**
     * For DOWNLOAD, the status and type extras decide the outcome. "done" with "share" opens the
     * share chooser for the file extra, "done" with "download" shows success, and "failed" shows
     * an error. Anything else, including "done" with another type, is reported as aborted. Results
     * other than RESULT_OK are ignored for both request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == DOWNLOAD) {
            if(resultCode == RESULT_OK) {
                String status = data.getStringExtra("status");
                String type = data.getStringExtra("type");
                if(status.equals("done") && type.equals("share")) {
                    shareFile(data.getStringExtra("file"));
                } else if (status.equals("done") && type.equals("download")) {
                    Dialogs.showDialog(context, "Success", "File downloaded successfully", null);
                } else if (status.equals("failed")) {
                    Dialogs.showDialog(context, "Alert", "File download failed", null);
                } else {
                    Dialogs.showDialog(context, "Success", "File download aborted by user", null);
                }
            }
        } else if(requestCode == STORAGE) {
            if(resultCode == RESULT_OK) {
                downloadFile();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_survey_report);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        reportType = getIntent().getStringExtra("type");
        // context is assigned before initControls because its listeners and first loads use it.
        context = this;
        doctorId = getIntent().getStringExtra("dr_id");
        patientCount = getIntent().getStringExtra("patient_count");
        initControls();
    }

    /**
     * Offers the file at path to other apps as a PDF attachment through a chooser. Nothing is
     * shown if no file exists at that path.
     */
    public void shareFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(path);
        if(file.exists()) {
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Novale SNC Survey");
            intent.putExtra(Intent.EXTRA_TEXT, "PFA");
            startActivity(Intent.createChooser(intent, "Share report with"));
        }
    }
}
