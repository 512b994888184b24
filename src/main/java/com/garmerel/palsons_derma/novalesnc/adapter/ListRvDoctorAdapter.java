/*
 * Lists ListDoctor rows showing name, mobile, survey status and photo, searchable by a
 * case-insensitive name match. The status text decides both each card's colour and what a tap
 * does. mode and surveyType are fixed in the constructor. onBindViewHolder reads the status back
 * from txtSurveyStatus and compares it with "Completed", then either starts
 * ActivitySurveySelectPatient, ActivityAddDoctor or ActivityReport through the stored context,
 * shows a Dialogs alert, or does nothing. The Filter builds a subset of doctors, and
 * publishResults installs it in filteredDoctors.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityAddDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityReport;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveySelectPatient;
import com.garmerel.palsons_derma.novalesnc.customui.HPCircularImage;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Doctor list whose shading and taps depend on mode ("survey" or "report") and surveyType ("doctor"
 * or "patient"). A tap also stores the doctor in App.selectedSurveyDr.
 */
public class ListRvDoctorAdapter extends RecyclerView.Adapter<ListRvDoctorAdapter.ViewHolder> implements Filterable {
    /**
     * doctors is the full list every search scans; filteredDoctors is the displayed list that
     * positions index.
     */
    List<ListDoctor> doctors, filteredDoctors;
    /**
     * Used for Picasso, for the alerts and for startActivity. The intents carry no new-task flag,
     * so this has to be an Activity context.
     */
    Context context;
    /**
     * Both values are tested with String.matches, which matches a regular expression against the
     * whole string, so only the exact text "survey", "report", "doctor" or "patient" selects a
     * branch. A null value would throw on the first bind.
     */
    String mode = "", surveyType = "";

    public ListRvDoctorAdapter(List<ListDoctor> doctors, Context context, String mode, String surveyType) {
        this.doctors = doctors;
        filteredDoctors = doctors;
        this.context = context;
        this.mode = mode;
        this.surveyType = surveyType;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint would throw here. Lower-casing both sides makes "AN" match a
                // name containing "an".
                String charString = constraint.toString().toLowerCase();
                List<ListDoctor> shown;
                // An empty query restores the full list without copying it.
                if (charString.isEmpty())
                    shown = doctors;
                else {
                    List<ListDoctor> filteredList = new ArrayList<>();
                    for (ListDoctor item: doctors) {
                        // Substring match anywhere in the name; hits keep the order they have in
                        // doctors.
                        if (item.getName().toLowerCase().contains(charString))
                            filteredList.add(item);
                    }

                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                // Filtering runs on a worker thread; publishResults applies the list on the UI
                // thread.
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the reference and then calling notifyDataSetChanged rebinds every
                // visible card, recomputing colours and listeners.
                filteredDoctors = (ArrayList<ListDoctor>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredDoctors.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ListDoctor doctor = filteredDoctors.get(position);
        holder.txtDoctorName.setText(doctor.getName());
        holder.txtDoctorMobile.setText(doctor.getMobile());
        // The colour choice and the tap handler both read back the status text set here. The
        // branches below test surveyType before mode. For example, with surveyType "doctor", mode
        // "report" and status "Pending", the first branch fails on the status and the second on
        // surveyType, and the third greys the card. Every branch sets some colour, which clears
        // whatever shade a recycled card had before.
        holder.txtSurveyStatus.setText(doctor.getSurvey_flag());

        // Grey out doctors that cannot be opened in the current mode
        if (surveyType.matches("doctor") && holder.txtSurveyStatus.getText().toString().matches("Completed"))
            holder.layoutDoctor.setCardBackgroundColor(Color.LTGRAY);
        else if (surveyType.matches("patient") && !holder.txtSurveyStatus.getText().toString().matches("Completed"))
            holder.layoutDoctor.setCardBackgroundColor(Color.LTGRAY);
        else if (mode.matches("report") && !holder.txtSurveyStatus.getText().toString().matches("Completed"))
            holder.layoutDoctor.setCardBackgroundColor(Color.LTGRAY);
        else
            holder.layoutDoctor.setCardBackgroundColor(Color.WHITE);

        // The placeholder and error drawable keep a recycled card from showing the previous
        // doctor's photo.
        Picasso.with(context).load(doctor.getImage()).error(R.drawable.ic_doctor).placeholder(R.drawable.ic_doctor).into(holder.imgDoctorImage);
        // Rebuilt on every bind so the captured doctor and holder match the row currently shown.
        holder.layoutDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Stored on every tap, including taps that only show an alert or do nothing. None
                // of the intents below carries extras.
                App.selectedSurveyDr = doctor;
                // For a patient survey, the doctor's own survey has to be done first: only a
                // "Completed" row opens patient selection, and any other status shows an alert.
                if (mode.matches("survey") && surveyType.matches("patient")) {
                    if (holder.txtSurveyStatus.getText().toString().matches("Completed"))
                        intent = new Intent(context, ActivitySurveySelectPatient.class);
                    else
                        Dialogs.showDialog(context, "Alert", "Please complete the survey of doctor", null);
                }
                else if (mode.matches("survey") && surveyType.matches("doctor")) {
                    // For a doctor survey it is the reverse: only a row not yet "Completed" opens
                    // ActivityAddDoctor, and a completed one shows an alert.
                    if (!holder.txtSurveyStatus.getText().toString().matches("Completed"))
                        intent = new Intent(context, ActivityAddDoctor.class);
                    else
                        Dialogs.showDialog(context, "Alert", "Survey already done for this doctor", null);
                }
                else if (mode.matches("report") && holder.txtSurveyStatus.getText().toString().matches("Completed")) {
                    // In report mode only completed rows open ActivityReport. A non-completed row,
                    // or a mode other than "survey" or "report", leaves intent null.
                    intent = new Intent(context, ActivityReport.class);
                }

                // A null intent means an alert was shown or no branch applied, so nothing is
                // started.
                if (intent != null)
                    context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_doctor, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView layoutDoctor;
        HPCircularImage imgDoctorImage;
        TextView txtDoctorName, txtDoctorMobile, txtSurveyStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            layoutDoctor = itemView.findViewById(R.id.layoutDoctor);
            imgDoctorImage = itemView.findViewById(R.id.imgDoctorImage);
            txtDoctorName = itemView.findViewById(R.id.txtDoctorName);
            txtDoctorMobile = itemView.findViewById(R.id.txtDoctorMobile);
            txtSurveyStatus = itemView.findViewById(R.id.txtSurveyStatus);
        }
    }
}
