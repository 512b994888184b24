/*
 * Shows ListReportDr rows with a name, survey count, patient count and photo, narrows them by a
 * case-insensitive name search, and opens ActivityManagerSurveyReport for a tapped row. drs holds
 * the full list and filteredDrs the displayed one; both start out as the same list object. The
 * Filter builds a subset of drs, and publishResults swaps it into filteredDrs and refreshes the
 * view. Picasso loads each photo into the row's HPCircularImage.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garmerel.palsons_derma.novalesnc.List.ListReportDr;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerSurveyReport;
import com.garmerel.palsons_derma.novalesnc.customui.HPCircularImage;

import java.util.ArrayList;
import java.util.List;

public class ListReportDrAdapter extends RecyclerView.Adapter<ListReportDrAdapter.ViewHolder> implements Filterable {
    /**
     * drs is what every search scans; filteredDrs is what adapter positions and getItemCount refer
     * to.
     */
    List<ListReportDr> drs, filteredDrs;

    public ListReportDrAdapter(List<ListReportDr> drs) {
        this.drs = drs;
        // Shares the same list object as drs until the first filter result replaces it.
        filteredDrs = drs;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null. Lower-casing both sides means a query of "AN"
                // matches a name containing "an" in any case.
                String charString = constraint.toString().toLowerCase();
                List<ListReportDr> shown;
                // An empty query hands back drs itself, restoring the full list.
                if (charString.isEmpty())
                    shown = drs;
                else {
                    List<ListReportDr> filteredList = new ArrayList<>();
                    for (ListReportDr item: drs) {
                        // This is a substring test, so the query can match anywhere in the name.
                        // Matches keep the order they have in drs.
                        if (item.getName().toLowerCase().contains(charString))
                            filteredList.add(item);
                    }

                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                // The worker thread only builds the list; publishResults shows it on the UI thread.
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the reference and then calling notifyDataSetChanged rebinds all visible
                // rows from the new list.
                filteredDrs = (ArrayList<ListReportDr>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredDrs.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ListReportDr dr = filteredDrs.get(position);
        holder.txtDrName.setText(dr.getName());
        holder.txtSurveyDone.setText(dr.getSurveyDone());
        holder.txtPatients.setText(dr.getPatients());
        // The ic_doctor drawable appears while loading and also stays if the load fails, so a
        // recycled card does not keep the previous doctor's photo while the new one is loading.
        Picasso.with(holder.imgDr.getContext()).load(dr.getImage()).error(R.drawable.ic_doctor).placeholder(R.drawable.ic_doctor).into(holder.imgDr);
        // Reattached on each bind so a recycled holder opens the doctor captured in the final
        // local.
        holder.layoutDr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityManagerSurveyReport.class);
                // Besides the id under "dr_id", the patient count this row displays is passed
                // under "patient_count", so the next screen gets it without another lookup.
                intent.putExtra("dr_id", dr.getId());
                intent.putExtra("patient_count", dr.getPatients());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_report_dr, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView layoutDr;
        HPCircularImage imgDr;
        TextView txtDrName, txtSurveyDone, txtPatients;
        public ViewHolder(View itemView) {
            super(itemView);
            layoutDr = itemView.findViewById(R.id.layoutDr);
            imgDr = itemView.findViewById(R.id.imgDr);
            txtDrName = itemView.findViewById(R.id.txtDrName);
            txtSurveyDone = itemView.findViewById(R.id.txtSurveyDone);
            txtPatients = itemView.findViewById(R.id.txtPatients);
        }
    }
}
