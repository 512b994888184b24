/*
 * Runs the manager's main screen: three card tabs (Report, Profile, Feedback) swap a fragment into
 * the shared container, and a version check runs against the server. onCreate loads the colours
 * first, then initControls binds each tab's views and addEventToTabs wires the clicks and selects
 * the Report tab. After that, onCreate copies the stored login values into App and calls
 * checkAppVersion. Each tab click resets all tabs through unselectTabs and downTab, then raises
 * and styles the clicked one through upTab before changeFragment swaps the content.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentFeedback;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentManagerHome;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentProfile;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentReport;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Helper;

import org.json.JSONObject;

public class ActivityManagerDashboard extends AppCompatActivity {

    private Context context;

    LinearLayout tabLayout;
    CardView reportTab;
    CardView profileTab;
    CardView feedbackTab;

    LinearLayout reportTabLayout;
    LinearLayout profileTabLayout;
    LinearLayout feedbackTabLayout;

    ImageView reportTabIcon;
    ImageView profileTabIcon;
    ImageView feedbackTabIcon;


    TextView reportTabLabel;
    TextView profileTabLabel;
    TextView feedbackTabLabel;
    /**
     * Both colours stay 0 until onCreate reads them from resources; it must do so before
     * initControls, because the first tab click runs inside initControls and uses them.
     */
    int selectedColor = 0;
    int unselectedColor = 0;
    /**
     * Every tab is pushed down by this offset and the selected one is pulled up by the same
     * amount, so the selected tab sits 2 × tabOffset higher than the rest.
     */
    int tabOffset = Helper.getDp(8);

    LinearLayout fragmentContainer;

    public void addEventToTabs() {
        // tab report event
        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three tabs are reset first, so only the clicked tab ends up raised, tinted
                // and given the gradient.
                unselectTabs();
                upTab(reportTab);
                reportTab.setRadius(16);
                reportTabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient));
                reportTabIcon.setColorFilter(selectedColor);
                reportTabLabel.setTextColor(selectedColor);
                // These static fields on FragmentReport are set before the swap, even though the
                // fragment shown is FragmentManagerHome.
                FragmentReport.title = "DOCTOR SURVEY";
                FragmentReport.type = "doctor_report";
                changeFragment(new FragmentManagerHome());
            }
        });


        // tab profile event
        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectTabs();
                upTab(profileTab);
                profileTab.setRadius(16);
                profileTabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient));
                profileTabIcon.setColorFilter(selectedColor);
                profileTabLabel.setTextColor(selectedColor);
                changeFragment(new FragmentProfile());
            }
        });

        // tab contact event
        feedbackTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectTabs();
                upTab(feedbackTab);
                feedbackTab.setRadius(16);
                feedbackTabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient));
                feedbackTabIcon.setColorFilter(selectedColor);
                feedbackTabLabel.setTextColor(selectedColor);
                changeFragment(new FragmentFeedback());
            }
        });
        // Fires the Report listener once, so the screen opens with that tab selected and its
        // fragment loaded.
        reportTab.callOnClick();
    }

    public void changeFragment(Fragment fragment) {
        // change fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace drops whatever fragment is in the container; the transaction is not added to the
        // back stack, so Back does not step through earlier tabs.
        transaction.replace (R.id.layoutFragment, fragment);
        // commit only schedules the swap, so the fragment is built after onCreate returns, when
        // the App login fields are already filled.
        transaction.commit();
    }

    public void checkAppVersion() {
        try{
            ApiRequest.callAPI(context, getResources().getString(R.string.api_version), null, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        // The status code is compared as a string, so the value "200" matches but
                        // any other text does not.
                        if(resp.getString("code").equals("200")){
                            // The survey flags are stored in App before the version test, so they
                            // are saved whether or not the update screen opens.
                            App.canSurvey = resp.getJSONObject("data").getString("canSurvey");
                            App.canSurveyMessage = resp.getJSONObject("data").getString("canSurveyMessage");
                            // Any value of the server's android field that is not exactly equal to
                            // this literal starts ActivityUpdate, whether it is higher or lower;
                            // the dashboard stays beneath it.
                            if(!resp.getJSONObject("data").getString("android").equals("0.0.7")){
                                Intent intent = new Intent(context, ActivityUpdate.class);
                                startActivity(intent);
                            }
                        }
                    }catch (Exception e){
                        // A malformed or partial response is only logged; the dashboard keeps
                        // running and no update screen opens.
                        Log.e("Ex version : ", e.toString());
                    }
                }
            });
        }catch (Exception e){
            Log.e("Ex version : ", e.toString());
        }
    }

    public void downTab(CardView tab) {
        ((ViewGroup.MarginLayoutParams)tab.getLayoutParams()).topMargin = tabOffset;
        tab.requestLayout();
    }

    // init controls
    public void initControls() {
        tabLayout = findViewById(R.id.layoutTab);
        reportTab = findViewById(R.id.tabReport);
        // Each tab card reuses the same inner ids, so these lookups search only inside that card
        // to reach its own layout, icon and label.
        reportTabLayout = reportTab.findViewById(R.id.layoutTab);
        reportTabIcon = reportTab.findViewById(R.id.imgTabIcon);
        reportTabLabel = reportTab.findViewById(R.id.txtTabLabel);
        reportTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_survey));
        reportTabLabel.setText("Report");

        profileTab = findViewById(R.id.tabProfile);
        profileTabLayout = profileTab.findViewById(R.id.layoutTab);
        profileTabIcon = profileTab.findViewById(R.id.imgTabIcon);
        profileTabLabel = profileTab.findViewById(R.id.txtTabLabel);
        profileTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_man));
        profileTabLabel.setText("Profile");

        feedbackTab = findViewById(R.id.tabContact);
        feedbackTabLayout = feedbackTab.findViewById(R.id.layoutTab);
        feedbackTabIcon = feedbackTab.findViewById(R.id.imgTabIcon);
        feedbackTabLabel = feedbackTab.findViewById(R.id.txtTabLabel);
        feedbackTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_feedback));
        feedbackTabLabel.setText("Feedback");

        // All nine inner views must be bound before this call, because it ends by clicking the
        // Report tab, which styles every tab.
        addEventToTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_dashboard);
        context = this;
        // The colours are read before initControls for the reason noted on the fields.
        selectedColor = getResources().getColor(R.color.white);
        unselectedColor = getResources().getColor(R.color.unselected_color);
        initControls();
        fragmentContainer = findViewById(R.id.layoutFragment);
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.shared_pref), MODE_PRIVATE);
        // Missing preferences leave empty strings in App rather than null.
        App.token = preferences.getString("token", "");
        App.userId = preferences.getString("user_id", "");
        App.userType = preferences.getString("user_type", "");
        // The response arrives through a callback, so the tabs are already usable when the check
        // completes.
        checkAppVersion();
    }

    public void unselectTabs() {
        downTab(reportTab);
        reportTabLayout.setBackgroundDrawable(null);
        reportTabIcon.setColorFilter(unselectedColor);
        reportTabLabel.setTextColor(unselectedColor);
        downTab(profileTab);
        profileTabLayout.setBackgroundDrawable(null);
        profileTabIcon.setColorFilter(unselectedColor);
        profileTabLabel.setTextColor(unselectedColor);
        downTab(feedbackTab);
        feedbackTabLayout.setBackgroundDrawable(null);
        feedbackTabIcon.setColorFilter(unselectedColor);
        feedbackTabLabel.setTextColor(unselectedColor);
    }

    /**
     * The tabs' fragments ask for permissions through this activity, so the answer is handed on to
     * the fragment shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getFragmentManager().findFragmentById(R.id.layoutFragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void upTab(CardView tab) {
        ((ViewGroup.MarginLayoutParams)tab.getLayoutParams()).topMargin = -tabOffset;
        tab.requestLayout();
    }

}
