/*
 * Shows ListReportSurveyHierarchy rows whose list can be narrowed by a case-insensitive name
 * search, and opens ActivityManagerSurveyReportDr for a tapped row. The constructor points items
 * and filteredItems at the same list. The Filter returned by getFilter builds a subset of items,
 * and publishResults swaps that subset into filteredItems and refreshes the view. getItemCount and
 * onBindViewHolder read only filteredItems, while items is never modified here, so an empty query
 * brings back the full list.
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

import com.garmerel.palsons_derma.novalesnc.List.ListReportSurveyHierarchy;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerSurveyReportDr;

import java.util.ArrayList;
import java.util.List;

public class ListFilterSurveyMRAdapter extends RecyclerView.Adapter<ListFilterSurveyMRAdapter.ViewHolder> implements Filterable {
    /**
     * Full list as passed in; every search scans this one, so one query never narrows the result
     * of an earlier query.
     */
    List<ListReportSurveyHierarchy> items;
    /**
     * The list being displayed; adapter positions index this list, not items.
     */
    List<ListReportSurveyHierarchy> filteredItems;

    public ListFilterSurveyMRAdapter(List<ListReportSurveyHierarchy> items) {
        this.items = items;
        // Starts unfiltered as the very same list object as items, so until the first filter
        // result replaces this reference, changes the caller makes to that list are what gets
        // shown.
        filteredItems = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null. Lower-casing both the query and each name makes
                // matching case-insensitive, so "AN" and "an" give the same result.
                String charString = constraint.toString().toLowerCase();
                List<ListReportSurveyHierarchy> shown;
                // An empty query reuses items itself rather than a copy.
                if (charString.isEmpty())
                    shown = items;
                else {
                    List<ListReportSurveyHierarchy> filteredList = new ArrayList<>();
                    for (ListReportSurveyHierarchy item: items) {
                        // This is a substring match anywhere in the name, so "an" matches a name
                        // containing "Jan" or "Anu". Matching rows keep their order from items.
                        if (item.getName().toLowerCase().contains(charString))
                            filteredList.add(item);
                    }

                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                // performFiltering runs off the main thread, so filteredItems is set only in
                // publishResults.
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Calling notifyDataSetChanged after the swap makes RecyclerView query
                // getItemCount again and rebind all visible rows, because no per-item change
                // information is kept.
                filteredItems = (ArrayList<ListReportSurveyHierarchy>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ListReportSurveyHierarchy hierarchy = filteredItems.get(position);
        holder.txtName.setText(hierarchy.getName());
        holder.txtCity.setText(hierarchy.getCity());
        holder.txtDrCount.setText(hierarchy.getDrCount());
        holder.txtPatients.setText(hierarchy.getPatients());
        // A new listener is set on every bind because holders are recycled across rows. The final
        // local captured here makes a tap open the row currently shown, not the one the holder was
        // first bound to.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityManagerSurveyReportDr.class);
                // The row's id travels under the key "mr_id"; the started activity has to read
                // that same key.
                intent.putExtra("mr_id", hierarchy.getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout params of the row layout,
        // while RecyclerView itself attaches the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_report_survey_hierarchy, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView layout;
        TextView txtName, txtCity, txtDrCount, txtPatients;
        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            txtName = itemView.findViewById(R.id.txtName);
            txtCity = itemView.findViewById(R.id.txtCity);
            txtDrCount = itemView.findViewById(R.id.txtDrCount);
            txtPatients = itemView.findViewById(R.id.txtPatients);
        }
    }
}
