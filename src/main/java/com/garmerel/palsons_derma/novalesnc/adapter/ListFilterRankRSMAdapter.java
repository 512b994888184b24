/*
 * Binds rank hierarchy rows into cards and, on a tap, opens ActivityFilterRankASM for that row,
 * passing its id under "rsm_id". Both list fields start as the caller's list, and count and
 * binding read only displayedRankings. Updates to that list become visible once the caller
 * notifies the adapter.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListReportRankHierarchy;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankASM;

import java.util.List;

public class ListFilterRankRSMAdapter extends RecyclerView.Adapter<ListFilterRankRSMAdapter.ViewHolder> {

    /**
     * Both fields reference the caller's list; nothing here gives displayedRankings a different
     * list.
     */
    List<ListReportRankHierarchy> rankings;
    List<ListReportRankHierarchy> displayedRankings;

    public ListFilterRankRSMAdapter(List<ListReportRankHierarchy> rankings) {
        this.rankings = rankings;
        this.displayedRankings = rankings;
    }

    @Override
    public int getItemCount() {
        return displayedRankings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ListReportRankHierarchy ranking = displayedRankings.get(i);

        viewHolder.rankText.setText(ranking.getRank());
        viewHolder.nameText.setText(ranking.getName());
        viewHolder.cityText.setText(ranking.getCity());
        // The type is displayed as the label for the count, letting one layout describe different
        // counted values.
        viewHolder.countLabelText.setText(ranking.getType());
        viewHolder.countText.setText(ranking.getCount());

        // Setting the listener on each bind ties a recycled card to the row it now shows, since
        // ranking is captured from this bind.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ActivityFilterRankASM.class);
                // The next screen receives the tapped row's id under the key "rsm_id".
                intent.putExtra("rsm_id", ranking.getId());
                view.getContext().startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_report_ranking_hierarchy, viewGroup, false);
        return new ListFilterRankRSMAdapter.ViewHolder(view);
    }

    /**
     * Finds the card and its text views once per inflated view, so binds avoid repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardLayout;
        TextView rankText;
        TextView nameText;
        TextView cityText;
        TextView countLabelText;
        TextView countText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.layout);
            rankText = itemView.findViewById(R.id.txtRank);
            nameText = itemView.findViewById(R.id.txtName);
            cityText = itemView.findViewById(R.id.txtCity);
            countLabelText = itemView.findViewById(R.id.txtCountLabel);
            countText = itemView.findViewById(R.id.txtCount);
        }
    }
}
