/*
 * Runs a patient-independent doctor survey for the doctor held in App.selectedSurveyDr. It shows
 * that doctor's card, fetches the "Doctor" question set from the server, presents one question at
 * a time in a horizontally snapping list, and posts the chosen answers. The field currentQuestion
 * is the shared cursor: the Back and Next buttons move it and scroll the list, and the scroll
 * listener resets it from the centered item once scrolling stops. That listener then refreshes the
 * buttons, the row of counter bars and the "Question n of m" text. The call path is onCreate to
 * initControls to loadQuestions, whose asynchronous response fills the list. On the last question
 * Next turns into Submit, and the system back action is replaced by a confirmation that returns to
 * the dashboard.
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

public class ActivitySurveyDoctor extends AppCompatActivity {
    // Data Types
    Context context;
    /**
     * Zero-based index of the question on screen. The buttons step it by one, and the scroll
     * listener overwrites it from the snapped item, so swipes and taps both keep it in step.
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
     * Hides Back only on the first question. INVISIBLE rather than GONE keeps the button's space,
     * so the bar layout does not shift when it reappears.
     */
    public void backQuestion() {
        if(currentQuestion == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one bar per question, inserting at index i so that child i belongs to question i; the
     * scroll listener colors bars by that index. This must run after questions is filled, because
     * both the array and the bar count are sized from questions.size().
     */
    public void createCounterLine() {
        counterLines = new int[questions.size()];
        for(int i = 0; i < questions.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.layout_counter_line, questionCountLayout, false);
            questionCountLayout.addView(view, i);
        }

        // Throws if the server returned no questions, because child 0 does not exist then. The
        // exception is caught in loadQuestions, which shows an error.
        questionCountLayout.getChildAt(0).setBackgroundColor(accentColor);
    }

    public void initControls() {
        accentColor = getResources().getColor(R.color.colorAccent);
        unselectedColor = getResources().getColor(R.color.unselected_color);
        View doctorView = findViewById(R.id.layoutSelectedDr);
        // View.findViewById matches the view itself first, so this returns doctorView again, the
        // same layoutSelectedDr view.
        selectedDrCard = doctorView.findViewById(R.id.layoutSelectedDr);
        doctorImage = doctorView.findViewById(R.id.imgDoctorImage);
        doctorNameText  = doctorView.findViewById(R.id.txtDoctorName);
        doctorMobileText = doctorView.findViewById(R.id.txtDoctorMobile);
        // Picasso loads the photo asynchronously into the circular image, showing ic_doctor while
        // it loads and again if the load fails.
        Picasso.with(context).load(App.selectedSurveyDr.getImage()).error(R.drawable.ic_doctor).placeholder(R.drawable.ic_doctor).into(doctorImage);
        doctorNameText.setText(App.selectedSurveyDr.getName());
        doctorMobileText.setText(App.selectedSurveyDr.getMobile());
        backButton = findViewById(R.id.txtBack);
        nextButton = findViewById(R.id.txtNext);
        questionCountText = findViewById(R.id.txtQuestionCount);
        questionCountLayout = findViewById(R.id.layoutQuestionCount);
        questionsRecyclerView = findViewById(R.id.rvQuestions);
        // This list instance is handed to the adapter on the next line, and loadQuestions clears
        // and refills it in place instead of replacing it.
        questions = new ArrayList<>();
        questionsAdapter = new ListRvQuestionsAdapter(questions, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        questionsRecyclerView.setLayoutManager(layoutManager);
        questionsRecyclerView.setAdapter(questionsAdapter);
        // LinearSnapHelper settles every fling with one item centered, which is what lets the
        // listener treat the snap view as the current question.
        final SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(questionsRecyclerView);

        questionsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only when motion has fully stopped. For example, with 5 questions snapped
                // at position 2: Back is visible, Next reads "Next", the third bar gets the accent
                // color and the text reads "Question 3 of 5".
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    currentQuestion = layoutManager.getPosition(centerView);
                    backQuestion();
                    nextQuestion();
                    // All bars are reset to the unselected color first, so only the bar for the
                    // new position stays highlighted, whichever bar was lit before.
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
                // Only Back's visibility is updated here. The Next label, the bars and the count
                // text catch up in the scroll listener once the smooth scroll settles.
                currentQuestion -= 1;
                questionsRecyclerView.smoothScrollToPosition(currentQuestion);
                backQuestion();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label written by nextQuestion decides the action, so on the last question
                // the same button submits instead of advancing.
                if(nextButton.getText().equals("Submit")) {
                    submitSurveyQuestion();
                } else {
                    currentQuestion += 1;
                    questionsRecyclerView.smoothScrollToPosition(currentQuestion);
                    nextQuestion();
                }
            }
        });

        // Called last because the response handler uses every view and the adapter created above.
        loadQuestions();
    }

    public void loadQuestions() {
        try {
            JSONObject inputs = new JSONObject();
            // The type value selects which question set the server returns; the patient survey
            // sends "Patient" to the same endpoint.
            inputs.put("type", "Doctor");

            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_questions), inputs, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The status code is read and compared as the string "200". Any other
                        // value goes to the error dialog branch.
                        if(response.getString("code").equals("200")) {
                            questions.clear();
                            JSONArray surveyDataArray = response.getJSONObject("data").getJSONArray("surveyData");

                            for(int i = 0; i < surveyDataArray.length(); i++) {
                                JSONObject object = surveyDataArray.getJSONObject(i);
                                JSONArray optionsArray = object.getJSONArray("options");
                                List<ListOptions> optionsList = new ArrayList<>();

                                for(int j = 0; j < optionsArray.length(); j++) {
                                    JSONObject option = optionsArray.getJSONObject(j);
                                    // Each option gets a fresh id from View.generateViewId, which
                                    // does not clash with ids from the app's resources, so each
                                    // option has its own view id.
                                    ListOptions listOption = new ListOptions(option.getString("survey_option_id"), option.getString("survey_option"), View.generateViewId());
                                    optionsList.add(listOption);
                                }

                                ListQuestions listQuestions = new ListQuestions(object.getString("survey_question_id"), object.getString("survey_question"), optionsList);
                                questions.add(listQuestions);
                            }

                            // The adapter is refreshed before the bars are built, and the count
                            // text is set from currentQuestion, which is 0 on first load. This
                            // gives "Question 1 of n". With a single question, nextQuestion sets
                            // the label to "Submit" at once.
                            questionsAdapter.notifyDataSetChanged();
                            createCounterLine();
                            questionCountText.setText("Question " + (currentQuestion + 1) + " of " + questions.size());
                            backQuestion();
                            nextQuestion();
                        } else {
                            // When the server reports failure, its error text is shown. Closing
                            // the dialog goes through onBackPressed, so leaving still asks for
                            // confirmation.
                            Dialogs.showDialog(context, "Alert", response.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    onBackPressed();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Catches a missing or mistyped JSON key and the exception
                        // createCounterLine raises for an empty list; the screen stays open with
                        // no questions.
                        Dialogs.showDialog(context, "Alert", "Unable to load questions", null);
                        Log.e("Ex Load", ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            // This outer catch exists because JSONObject.put declares the checked JSONException.
            Log.e("Ex Load Question", ex.toString());
        }
    }

    /**
     * Sets the Next button label from the cursor. For example, with 4 questions, index 3 gives
     * "Submit" and index 0 to 2 give "Next". An empty list makes size minus one equal -1, which
     * the cursor never equals, so the label stays "Next".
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
        // Replaces the default back behavior: nothing happens unless the user confirms.
        Dialogs.confirmDialog(context, "Alert", "Are your sure to go back ?", new IDialog() {
            @Override
            public void DialogCallback() {
                Intent intent = new Intent(context, ActivityDashboard.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so the dashboard
                // becomes its only activity and back from there cannot reach this survey.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_doctor);
        // Must be set before initControls, because Picasso, the adapter, the layout manager and
        // the dialogs all receive this context.
        context = this;
        initControls();
    }

    /**
     * Builds a JSON object holding doctor_id and a question_options array, with one
     * question_id/option_id object per question in adapter order. Nothing is sent unless every
     * question counted as answered.
     */
    public void submitSurveyQuestion() {
        try {
            JSONObject inputs = new JSONObject();
            inputs.put("doctor_id", App.selectedSurveyDr.getId());

            JSONArray answerArray = new JSONArray();
            int questionCount = 0;
            for(ListQuestions listQuestion : questionsAdapter.listQuestions) {
                JSONObject object = new JSONObject();
                object.put("question_id", listQuestion.getId());
                // Questions with options send a selected option's id. Questions without options
                // send the typed answer text in the same option_id field.
                if(listQuestion.getOptions().size() > 0) {
                    for(ListOptions listOption : listQuestion.getOptions()) {
                        if(listOption.isSelected()) {
                            object.put("option_id", listOption.getId());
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

            // For example, with 3 questions and only 2 answered, the count is 2, so the "Answer
            // all questions" alert appears and no request is made.
            if(questionCount == questions.size()) {
                ApiRequest.callAPI(context, getResources().getString(R.string.api_add_doctor_survey), inputs, new IApiRequestCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("code").equals("200")) {
                                Dialogs.showDialog(context, "Success", "Survey submitted successfully", new IDialog() {
                                    @Override
                                    public void DialogCallback() {
                                        Intent intent = new Intent(context, ActivityDashboard.class);
                                        // After a successful submit, the dashboard is opened with
                                        // CLEAR_TOP instead of CLEAR_TASK as the back path does.
                                        // This finishes the activities above an existing dashboard
                                        // instance in the task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // The server's error text is shown and the screen stays open, so
                                // the answers remain and can be submitted again.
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
