/*
 * Manager home screen whose two report buttons open filter screens one level below the signed-in
 * user's role. App.userType picks the target for both the survey report and the rank report. A ZSM
 * user gets the RSM filter screens, an RSM user the ASM ones, and an ASM user the MR ones. The
 * notification area opens the notification list and resets the badge locally, and
 * NotificationCount fills the badge once when the view is built.
 */
package com.garmerel.palsons_derma.novalesnc.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankASM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankMR;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankRSM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyASM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyMR;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyRSM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNotification;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.NotificationCount;

public class FragmentManagerHome extends Fragment {

    View rootView;
    Context context;
    Button reportButton,rankReportButton;
    TextView countText;
    FrameLayout notificationLayout;

    public FragmentManagerHome() {
    }

    public void initControls() {
        notificationLayout = rootView.findViewById(R.id.layoutNotification);
        reportButton = rootView.findViewById(R.id.btnReport);
        rankReportButton = rootView.findViewById(R.id.btnRankReport);
        countText = rootView.findViewById(R.id.txtCount);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent stays null unless userType is exactly "ZSM", "RSM" or "ASM".
                Intent i = null;
                // These comparisons are case-sensitive, and App.userType must be non-null when the
                // button is tapped.
                if(App.userType.equals("ZSM")) {
                    i = new Intent(context, ActivityFilterSurveyRSM.class);
                } else if(App.userType.equals("RSM")) {
                    i = new Intent(context, ActivityFilterSurveyASM.class);
                } else if(App.userType.equals("ASM")) {
                    i = new Intent(context, ActivityFilterSurveyMR.class);
                }

            // The role check above decides the screen, e.g. an RSM user lands on
            // ActivityFilterSurveyASM.
            context.startActivity(i);


            }
        });

        rankReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same role mapping as the survey report but targets the rank filter
                // screens, e.g. ZSM leads to ActivityFilterRankRSM.
                Intent i = null;
                if(App.userType.equals("ZSM")) {
                    i = new Intent(context, ActivityFilterRankRSM.class);
                } else if(App.userType.equals("RSM")) {
                    i = new Intent(context, ActivityFilterRankASM.class);
                } else if(App.userType.equals("ASM")) {
                    i = new Intent(context, ActivityFilterRankMR.class);
                }

                context.startActivity(i);

            }
        });

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ActivityNotification.class);
                context.startActivity(i);
                // Resets only the displayed count.
                countText.setText("0");
            }
        });

        // Fetches the count once per view creation.
        new NotificationCount().getCount(context, countText);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_fragment_manager_home, container, false);
        // context must be set before initControls because the listeners and NotificationCount use
        // it.
        context = getActivity();

        initControls();

        return rootView;
    }
}
