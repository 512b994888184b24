/*
 * Shows the home screen with a doctor survey button, a patient survey button and a notification
 * badge. Both survey buttons first check App.canSurvey: when it is exactly "yes" they open their
 * survey screens, otherwise they show App.canSurveyMessage in an alert. Tapping the notification
 * area opens the notification list and sets the badge text to "0". NotificationCount fills the
 * badge once, when the view is created.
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
import com.garmerel.palsons_derma.novalesnc.activity.ActivityConsentDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNotification;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveySelectDoctor;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.NotificationCount;

public class FragmentHome extends Fragment {

    View rootView;
    Context context;
    Button doctorSurveyButton;
    Button patientSurveyButton;
    TextView countText;
    FrameLayout notificationLayout;

    public FragmentHome() {
    }

    /**
     * Shared by both survey buttons so the blocked case always shows the same alert.
     */
    private void surveyStopsDialog() {
        Dialogs.showDialog(context,"Alert",App.canSurveyMessage,null);
    }

    public void initControls() {
        notificationLayout = rootView.findViewById(R.id.layoutNotification);
        doctorSurveyButton = rootView.findViewById(R.id.btnDrSurvey);
        patientSurveyButton = rootView.findViewById(R.id.btnPatientSurvey);
        countText = rootView.findViewById(R.id.txtCount);
        doctorSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact, case-sensitive match, and App.canSurvey must be non-null when
                // the button is tapped.
                if (App.canSurvey.equals("yes")) {

                    Intent i = new Intent(context, ActivityConsentDoctor.class);
                    context.startActivity(i);
                } else {
                    surveyStopsDialog();
                }
            }
        });

        patientSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (App.canSurvey.equals("yes")) {
                    Intent i = new Intent(context, ActivitySurveySelectDoctor.class);
                    // The doctor picker receives type "patient", while the doctor button goes to
                    // the consent screen instead.
                    i.putExtra("type", "patient");
                    context.startActivity(i);
                } else {
                    surveyStopsDialog();
                }
            }
        });

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ActivityNotification.class);
                context.startActivity(i);
                // Only the displayed text is reset; nothing here reports the read state to the
                // server.
                countText.setText("0");
            }
        });

        // Runs once per view creation, so the badge is not refreshed while the fragment stays on
        // screen.
        new NotificationCount().getCount(context, countText);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_fragment_home, container, false);
        // context must be assigned before initControls, which passes it to the listeners and
        // NotificationCount.
        context = getActivity();

        initControls();

        return rootView;
    }
}
