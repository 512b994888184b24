/*
 * Shows survey hierarchy rows with name, city, doctor count and patient count, lets a search
 * narrow them by name, and opens ActivityFilterSurveyMR with the tapped row's id as "asm_id".
 * getFilter returns a Filter whose performFiltering builds a result from the full items list on a
 * background thread. publishResults then points filteredItems at that result and notifies the
 * adapter. items itself is never changed, so clearing the query brings back every row.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListReportSurveyHierarchy;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyMR;

import java.util.ArrayList;
import java.util.List;

public class ListFilterSurveyASMAdapter extends RecyclerView.Adapter<ListFilterSurveyASMAdapter.ViewHolder> implements Filterable {

    /**
     * Full unfiltered list owned by the caller; filteredItems is what is counted and bound.
     */
    List<ListReportSurveyHierarchy> items;
    List<ListReportSurveyHierarchy> filteredItems;

    public ListFilterSurveyASMAdapter(List<ListReportSurveyHierarchy> items) {
        this.items = items;
        this.filteredItems = items;
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new Filter, so the only filter state kept between queries is
        // filteredItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-casing the query and each name makes the match case-insensitive and
                // substring-based: query "ram" keeps both "Ram Kumar" and "Sriram".
                String charString = constraint.toString().toLowerCase();
                List<ListReportSurveyHierarchy> shown;

                // An empty query shows the items list itself, not a copy.
                if(charString.isEmpty()) {
                    // Only publishResults, on the main thread, changes the shown list.
                    shown = items;
                } else {
                    List<ListReportSurveyHierarchy> filteredList = new ArrayList<>();

                    for(ListReportSurveyHierarchy hierarchy : items) {
                        // getName must not return null, or this line throws while filtering.
                        if(hierarchy.getName().toLowerCase().contains(charString)) {
                            filteredList.add(hierarchy);
                        }
                    }

                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                // Only values is filled in; publishResults reads nothing else from the results.
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast needs an ArrayList at runtime: the filtered case always builds one, and
                // the empty-query case passes items, so the caller's list must be an ArrayList
                // too.
                filteredItems = (ArrayList<ListReportSurveyHierarchy>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the last published result, so the list size follows the current query.
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ListReportSurveyHierarchy hierarchy = filteredItems.get(i);

        viewHolder.nameText.setText(hierarchy.getName());
        viewHolder.cityText.setText(hierarchy.getCity());
        // Doctor and patient counts are passed to setText exactly as the row provides them.
        viewHolder.drCountText.setText(hierarchy.getDrCount());
        viewHolder.patientsText.setText(hierarchy.getPatients());

        // Re-set on each bind so a recycled card opens the row it currently shows.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ActivityFilterSurveyMR.class);
                intent.putExtra("asm_id", hierarchy.getId());
                view.getContext().startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Uses the survey hierarchy layout, whose view ids differ from the rank layout's.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_report_survey_hierarchy, viewGroup, false);
        return new ListFilterSurveyASMAdapter.ViewHolder(view);
    }

    /**
     * Caches the card and four text views once per inflated view, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardLayout;
        TextView nameText;
        TextView cityText;
        TextView drCountText;
        TextView patientsText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.layout);
            nameText = itemView.findViewById(R.id.txtName);
            cityText = itemView.findViewById(R.id.txtCity);
            drCountText = itemView.findViewById(R.id.txtDrCount);
            patientsText = itemView.findViewById(R.id.txtPatients);
        }
    }
}
