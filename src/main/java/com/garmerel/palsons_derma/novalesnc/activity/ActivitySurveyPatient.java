/*
 * Runs the patient survey: it fetches the "Patient" question set, shows it one question per page
 * in a horizontally snapping list, and posts the answers for the patient held in
 * App.selectedSurveyPatient. The card at the top still shows the doctor from App.selectedSurveyDr.
 * The field currentQuestion is the cursor shared by the Back and Next buttons, which change it and
 * scroll, and by the scroll listener, which rereads it from the centered item and redraws the
 * buttons, the counter bars and the count text. Setup runs from onCreate through initControls to
 * loadQuestions, whose asynchronous reply fills the list. After a successful submit the user
 * returns to patient selection, while the back action goes to the dashboard after a confirmation.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garmerel.palsons_derma.novalesnc.List.ListOptions;
import com.garmerel.palsons_derma.novalesnc.List.ListQuestions;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListRvQuestionsAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.customui.HPCircularImage;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySurveyPatient extends AppCompatActivity {
    // Data Types
    Context context;
    /**
     * Zero-based position of the visible question. Button taps step it, and each settled scroll
     * resets it from the snapped item.
     */
    private int currentQuestion = 0;

    // Control Variables
    CardView selectedDrCard;
    HPCircularImage doctorImage;
    TextView doctorNameText, doctorMobileText, backButton, nextButton, questionCountText;
    LinearLayout questionCountLayout;
    RecyclerView questionsRecyclerView;
    ListRvQuestionsAdapter questionsAdapter;

    // List
    List<ListQuestions> questions;
    int accentColor, unselectedColor, counterLines[];

    /**
     * On the first question the Back button is made INVISIBLE, which keeps its layout space, so
     * the Next button does not move.
     */
    public void backQuestion() {
        if(currentQuestion == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts one bar per question at index i, so child i corresponds to question i, which the
     * listener needs when coloring by position. It depends on questions already being filled,
     * because the size is read from it.
     */
    public void createCounterLine() {
        counterLines = new int[questions.size()];
        for(int i = 0; i < questions.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.layout_counter_line, questionCountLayout, false);
            questionCountLayout.addView(view, i);
        }

        // Throws when the question list is empty. The exception is caught by the caller, which
        // shows an error.
        questionCountLayout.getChildAt(0).setBackgroundColor(accentColor);
    }

    public void initControls() {
        accentColor = getResources().getColor(R.color.colorAccent);
        unselectedColor = getResources().getColor(R.color.unselected_color);
        View doctorView = findViewById(R.id.layoutSelectedDr);
        // View.findViewById also checks the view it is called on, so this yields doctorView
        // itself.
        selectedDrCard = doctorView.findViewById(R.id.layoutSelectedDr);
        doctorImage = doctorView.findViewById(R.id.imgDoctorImage);
        doctorNameText  = doctorView.findViewById(R.id.txtDoctorName);
        doctorMobileText = doctorView.findViewById(R.id.txtDoctorMobile);
        // The image loads asynchronously, with ic_doctor used as the placeholder and as the
        // fallback when loading fails.
        Picasso.with(context).load(App.selectedSurveyDr.getImage()).error(R.drawable.ic_doctor).placeholder(R.drawable.ic_doctor).into(doctorImage);
        doctorNameText.setText(App.selectedSurveyDr.getName());
        doctorMobileText.setText(App.selectedSurveyDr.getMobile());
        backButton = findViewById(R.id.txtBack);
        nextButton = findViewById(R.id.txtNext);
        questionCountText = findViewById(R.id.txtQuestionCount);
        questionCountLayout = findViewById(R.id.layoutQuestionCount);
        questionsRecyclerView = findViewById(R.id.rvQuestions);
        // The adapter below receives this same list, which loadQuestions later clears and refills
        // in place.
        questions = new ArrayList<>();
        questionsAdapter = new ListRvQuestionsAdapter(questions, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        questionsRecyclerView.setLayoutManager(layoutManager);
        questionsRecyclerView.setAdapter(questionsAdapter);
        // The snap helper leaves exactly one item centered after a fling, and the listener reads
        // that item as the current question.
        final SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(questionsRecyclerView);

        questionsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs only once scrolling has stopped. For example, if the list snaps to position
                // 0 of 3, Back hides, Next reads "Next", the first bar is highlighted and the text
                // reads "Question 1 of 3".
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    currentQuestion = layoutManager.getPosition(centerView);
                    backQuestion();
                    nextQuestion();
                    // Clearing every bar before lighting one means a jump of several positions
                    // still leaves a single highlighted bar.
                    for(int i = 0; i < questions.size(); i++){
                        questionCountLayout.getChildAt(i).setBackgroundColor(unselectedColor);
                    }

                    questionCountLayout.getChildAt(currentQuestion).setBackgroundColor(accentColor);

                    questionCountText.setText("Question " + (currentQuestion + 1) + " of " + questions.size());
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back visibility is updated immediately. The label, the bars and the text update
                // in the scroll listener after the smooth scroll ends.
                currentQuestion -= 1;
                questionsRecyclerView.smoothScrollToPosition(currentQuestion);
                backQuestion();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label nextQuestion last wrote decides whether this tap advances or submits.
                if(nextButton.getText().equals("Submit")) {
                    submitSurveyQuestion();
                } else {
                    currentQuestion += 1;
                    questionsRecyclerView.smoothScrollToPosition(currentQuestion);
                    nextQuestion();
                }
            }
        });

        // Runs after all views and the adapter exist, because the reply handler touches them.
        loadQuestions();
    }

    public void loadQuestions() {
        try {
            JSONObject inputs = new JSONObject();
            // "Patient" asks the shared question endpoint for the patient set.
            inputs.put("type", "Patient");

            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_questions), inputs, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success is recognized only by the string "200" in code.
                        if(response.getString("code").equals("200")) {
                            questions.clear();
                            JSONArray surveyDataArray = response.getJSONObject("data").getJSONArray("surveyData");

                            for(int i = 0; i < surveyDataArray.length(); i++) {
                                JSONObject object = surveyDataArray.getJSONObject(i);
                                JSONArray optionsArray = object.getJSONArray("options");
                                List<ListOptions> optionsList = new ArrayList<>();

                                for(int j = 0; j < optionsArray.length(); j++) {
                                    JSONObject option = optionsArray.getJSONObject(j);
                                    // View.generateViewId gives each option its own runtime view
                                    // id that does not overlap resource ids.
                                    ListOptions listOption = new ListOptions(option.getString("survey_option_id"), option.getString("survey_option"), View.generateViewId());
                                    optionsList.add(listOption);
                                }

                                ListQuestions listQuestions = new ListQuestions(object.getString("survey_question_id"), object.getString("survey_question"), optionsList);
                                questions.add(listQuestions);
                            }

                            // Refreshes the adapter, builds the bars, then shows the first count
                            // from cursor 0, for example "Question 1 of 6". With a single question
                            // the button reads "Submit" right away.
                            questionsAdapter.notifyDataSetChanged();
                            createCounterLine();
                            questionCountText.setText("Question " + (currentQuestion + 1) + " of " + questions.size());
                            backQuestion();
                            nextQuestion();
                        } else {
                            // Shows the server's error. Dismissing it calls onBackPressed, which
                            // still asks before leaving.
                            Dialogs.showDialog(context, "Alert", response.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    onBackPressed();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Covers missing keys in the reply and the empty-list failure in
                        // createCounterLine; the user sees a generic message.
                        Dialogs.showDialog(context, "Alert", "Unable to load questions", null);
                        Log.e("Ex Load", ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            // Required because building the request with JSONObject.put can throw the checked
            // JSONException.
            Log.e("Ex Load Question", ex.toString());
        }
    }

    /**
     * Labels the Next button "Submit" on the last index, for example index 5 of 6 questions, and
     * "Next" otherwise. With no questions the target is -1, so the label stays "Next".
     */
    public void nextQuestion() {
        if(currentQuestion == questions.size() - 1) {
            nextButton.setText("Submit");
        } else {
            nextButton.setText("Next");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the user confirms in the dialog.
        Dialogs.confirmDialog(context, "Alert", "Are your sure to go back ?", new IDialog() {
            @Override
            public void DialogCallback() {
                Intent intent = new Intent(context, ActivityDashboard.class);
                // Clearing the task leaves the dashboard as its only activity, so pressing back
                // there cannot return to this survey.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_patient);
        // Assigned before initControls, which passes this context to Picasso, the adapter, the
        // layout manager and dialogs.
        context = this;
        initControls();
    }

    /**
     * Sends patient_id together with question_options, an array of question_id/option_id pairs in
     * adapter order. The request goes out only when the answered count equals the number of
     * questions.
     */
    public void submitSurveyQuestion() {
        try {
            JSONObject inputs = new JSONObject();
            inputs.put("patient_id", App.selectedSurveyPatient.getId());

            JSONArray answerArray = new JSONArray();
            int questionCount = 0;
            for(ListQuestions listQuestion : questionsAdapter.listQuestions) {
                JSONObject object = new JSONObject();
                object.put("question_id", listQuestion.getId());
                // For choice questions the id of a selected option is sent. For open questions the
                // typed text goes into the same option_id key, and an empty string counts as
                // unanswered.
                if(listQuestion.getOptions().size() > 0) {
                    for(ListOptions listOption : listQuestion.getOptions()) {
                        if(listOption.isSelected()) {
                            object.put("option_id", listOption.getId());
                            // Several selected options each add to the count while only the last
                            // id is kept, so the count check below can pass with some questions
                            // unanswered.
                            questionCount++;
                        }
                    }
                } else {
                    if(!"".equals(listQuestion.getAnswer())) {
                        object.put("option_id", listQuestion.getAnswer());
                        questionCount++;
                    }
                }

                answerArray.put(object);
            }

            inputs.put("question_options", answerArray);
            Log.e("Answer", inputs.toString());

            // For example, with 4 questions and 3 answered, the count is 3, so only the "Answer
            // all questions" alert is shown.
            if(questionCount == questions.size()) {
                ApiRequest.callAPI(context, getResources().getString(R.string.api_add_patient_survey), inputs, new IApiRequestCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("code").equals("200")) {
                                Dialogs.showDialog(context, "Success", "Survey submitted successfully", new IDialog() {
                                    @Override
                                    public void DialogCallback() {
                                        // On success the user goes back to patient selection, not
                                        // the dashboard. CLEAR_TOP finishes the activities above
                                        // an existing instance in the task.
                                        Intent intent = new Intent(context, ActivitySurveySelectPatient.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // A rejected submit shows the server's error and stays here, so
                                // the answers are kept for another try.
                                Dialogs.showDialog(context, "Success", response.getString("error"), null);
                            }
                        } catch (Exception ex) {
                            Log.e("Ex Add Patient Survey", ex.toString());
                        }
                    }
                });
            } else {
                Dialogs.showDialog(context, "Alert", "Answer all questions", null);
            }
        } catch (Exception ex) {
            Log.e("Ex send question", ex.toString());
        }
    }
}
