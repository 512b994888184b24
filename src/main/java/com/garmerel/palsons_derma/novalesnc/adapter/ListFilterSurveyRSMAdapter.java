/*
 * Lists ListReportSurveyHierarchy rows, filters them by a case-insensitive substring match on the
 * name, and opens ActivityFilterSurveyASM when a row is tapped. items holds the complete list and
 * filteredItems the visible one, and both begin as the same list object. getFilter's Filter scans
 * items to build a subset, and publishResults installs that subset and redraws. Every
 * position-based method reads filteredItems. Because items stays unchanged, clearing the query
 * shows everything again.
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
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyASM;

import java.util.ArrayList;
import java.util.List;

public class ListFilterSurveyRSMAdapter extends RecyclerView.Adapter<ListFilterSurveyRSMAdapter.ViewHolder> implements Filterable {
    /**
     * Source for every search; because it never shrinks, each query starts from the complete list.
     */
    List<ListReportSurveyHierarchy> items;
    /**
     * Currently visible rows; getItemCount and onBindViewHolder positions refer to this list.
     */
    List<ListReportSurveyHierarchy> filteredItems;

    public ListFilterSurveyRSMAdapter(List<ListReportSurveyHierarchy> items) {
        this.items = items;
        // Initially shares the same list object as items, so the full list is shown until a filter
        // result is published.
        filteredItems = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint would fail here. Lower-casing both sides makes "RA" match a
                // name such as "Kiran".
                String charString = constraint.toString().toLowerCase();
                List<ListReportSurveyHierarchy> shown;
                // With no query text, the full list is shown as-is, without copying.
                if (charString.isEmpty())
                    shown = items;
                else {
                    List<ListReportSurveyHierarchy> filteredList = new ArrayList<>();
                    for (ListReportSurveyHierarchy item: items) {
                        // contains accepts the query anywhere inside the name, not just as a
                        // prefix. Hits keep their order from items.
                        if (item.getName().toLowerCase().contains(charString))
                            filteredList.add(item);
                    }

                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                // Filtering runs on a worker thread, and the list is applied on the UI thread in
                // publishResults.
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing the reference and then calling notifyDataSetChanged redraws every
                // visible row from the new list in one step.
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
        // The listener is reattached on each bind so that a recycled holder launches the activity
        // for the row it now displays, captured in the final local.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityFilterSurveyASM.class);
                // The id is sent under "rsm_id"; the receiving activity must use the same key to
                // get it back.
                intent.putExtra("rsm_id", hierarchy.getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent only supplies layout params, and RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_report_survey_hierarchy, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the four text views and the card once per inflated row.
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
