/*
 * Extends ActivityManagerDashboard for MR users. It inserts a Home tab at the front of the tab row
 * and reassigns the inherited tabs' listeners so that Report opens the doctor report. All
 * highlighting goes through selectTab, which first calls unselectTabs; the override here also
 * resets Home, so only one tab shows as selected. Clicking the Home tab at the end of
 * addEventToTabs makes Home the starting tab.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentFeedback;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentHome;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentProfile;
import com.garmerel.palsons_derma.novalesnc.fragment.FragmentReport;

/**
 * Dashboard for MR users: the manager dashboard's tabs with a Home tab in front of them, and the
 * Report tab listing the MR's own doctors. Home is selected on start.
 */
public class ActivityDashboard extends ActivityManagerDashboard {

    /**
     * These views belong to the Home tab this subclass adds. They are assigned in initControls
     * before super.initControls() runs, so the overridden tab methods find them set.
     */
    CardView homeTab;
    LinearLayout homeTabLayout;
    ImageView homeTabIcon;
    TextView homeTabLabel;

    @Override
    public void initControls() {
        LinearLayout tabs = findViewById(R.id.layoutTab);
        // Inflated with attachToRoot false and then added at index 0, so Home comes before the
        // tabs from the layout. The id layoutTab is looked up inside the card, which finds the
        // card's inner layout rather than the tab row of the same id.
        homeTab = (CardView) getLayoutInflater().inflate(R.layout.layout_tab, tabs, false);
        tabs.addView(homeTab, 0);
        homeTabLayout = homeTab.findViewById(R.id.layoutTab);
        homeTabIcon = homeTab.findViewById(R.id.imgTabIcon);
        homeTabLabel = homeTab.findViewById(R.id.txtTabLabel);
        homeTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_doctor));
        homeTabLabel.setText("Home");
        // Called last, so the Home views exist whenever the inherited setup reaches an overridden
        // method here.
        super.initControls();
    }

    @Override
    public void addEventToTabs() {
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(homeTab, homeTabLayout, homeTabIcon, homeTabLabel, new FragmentHome());
            }
        });

        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FragmentReport's static title and type are set before the fragment is created,
                // on every click, so the report tab always opens the doctor report.
                FragmentReport.title = "DOCTOR SURVEY";
                FragmentReport.type = "doctor_report";
                selectTab(reportTab, reportTabLayout, reportTabIcon, reportTabLabel, new FragmentReport());
            }
        });

        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(profileTab, profileTabLayout, profileTabIcon, profileTabLabel, new FragmentProfile());
            }
        });

        feedbackTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(feedbackTab, feedbackTabLayout, feedbackTabIcon, feedbackTabLabel, new FragmentFeedback());
            }
        });
        // This comes after every listener is set, so the simulated click selects Home and shows
        // FragmentHome on start.
        homeTab.callOnClick();
    }

    /**
     * Resets every tab, then raises and colours the given one and shows its fragment.
     */
    public void selectTab(CardView tab, LinearLayout layout, ImageView icon, TextView label, Fragment fragment) {
        // Clearing every tab first keeps exactly one tab raised and coloured.
        unselectTabs();
        upTab(tab);
        // The radius is in pixels, not dp.
        tab.setRadius(16);
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gradient));
        icon.setColorFilter(selectedColor);
        label.setTextColor(selectedColor);
        changeFragment(fragment);
    }

    @Override
    public void unselectTabs() {
        // The parent resets the inherited tabs; the Home tab is reset here because the parent does
        // not know about it.
        super.unselectTabs();
        downTab(homeTab);
        homeTabLayout.setBackgroundDrawable(null);
        homeTabIcon.setColorFilter(unselectedColor);
        homeTabLabel.setTextColor(unselectedColor);
    }
}
