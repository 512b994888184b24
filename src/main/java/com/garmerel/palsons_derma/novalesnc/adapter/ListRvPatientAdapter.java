/*
 * Shows ListPatient rows with name and mobile in layout_list_patient, narrowed by a
 * case-insensitive substring search on the name. patients holds the full list and filteredPatients
 * the displayed one, and both begin as the same list object. The Filter builds a subset of
 * patients, and publishResults swaps it into filteredPatients and calls notifyDataSetChanged. Rows
 * have no tap handling.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListPatient;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.customui.HPCircularImage;

import java.util.ArrayList;
import java.util.List;

public class ListRvPatientAdapter extends RecyclerView.Adapter<ListRvPatientAdapter.ViewHolder> implements Filterable {
    /**
     * patients is scanned by every search and never modified here; filteredPatients is what
     * positions refer to.
     */
    List<ListPatient> patients, filteredPatients;
    Context context;

    public ListRvPatientAdapter(List<ListPatient> patients, Context context) {
        this.patients = patients;
        // Same list object as patients until the first filter result is published.
        filteredPatients = patients;
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null. Lower-casing both sides makes the search
                // case-insensitive, so "AN" finds a name containing "an".
                String charString = constraint.toString().toLowerCase();
                List<ListPatient> shown;
                // An empty query shows the full list itself rather than a copy.
                if (charString.isEmpty())
                    shown = patients;
                else {
                    List<ListPatient> filteredList = new ArrayList<>();
                    for (ListPatient item: patients) {
                        // contains matches anywhere in the name, not just at its start. Hits keep
                        // their order from patients.
                        if (item.getName().toLowerCase().contains(charString))
                            filteredList.add(item);
                    }

                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                // Built on the worker thread, and shown in publishResults.
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The swap followed by notifyDataSetChanged makes RecyclerView re-read the count
                // and rebind all visible rows.
                filteredPatients = (ArrayList<ListPatient>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredPatients.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads from filteredPatients so the position matches the current search result.
        ListPatient patient = filteredPatients.get(position);
        holder.txtPatientName.setText(patient.getName());
        holder.txtPatientMobile.setText(patient.getMobile());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params, but RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_patient, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the card, image and text views once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView layoutPatient;
        HPCircularImage imgPatientImage;
        TextView txtPatientName, txtPatientMobile;
        public ViewHolder(View itemView) {
            super(itemView);
            layoutPatient = itemView.findViewById(R.id.layoutPatient);
            imgPatientImage = itemView.findViewById(R.id.imgPatientImage);
            txtPatientName = itemView.findViewById(R.id.txtPatientName);
            txtPatientMobile = itemView.findViewById(R.id.txtPatientMobile);
        }
    }
}
