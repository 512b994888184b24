/*
 * Binds rank hierarchy rows into cards, using the same layout and fields as the other rank
 * adapters, without starting another screen on a tap. Both list fields start as the caller's list,
 * and count and binding read displayedRankings. Edits the caller makes to that list appear after
 * the adapter is notified.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListReportRankHierarchy;
import com.garmerel.palsons_derma.novalesnc.R;

import java.util.List;

public class ListFilterRankMRAdapter extends RecyclerView.Adapter<ListFilterRankMRAdapter.ViewHolder> {

    /**
     * Both fields hold the caller's list; this class never reassigns displayedRankings.
     */
    List<ListReportRankHierarchy> rankings;
    List<ListReportRankHierarchy> displayedRankings;

    public ListFilterRankMRAdapter(List<ListReportRankHierarchy> rankings) {
        this.rankings = rankings;
        this.displayedRankings = rankings;
    }

    @Override
    public int getItemCount() {
        return displayedRankings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Position i indexes displayedRankings, the same list getItemCount measures, so the two
        // stay consistent.
        ListReportRankHierarchy ranking = displayedRankings.get(i);

        viewHolder.rankText.setText(ranking.getRank());
        viewHolder.nameText.setText(ranking.getName());
        viewHolder.cityText.setText(ranking.getCity());
        // The type value serves as the label shown next to the count.
        viewHolder.countLabelText.setText(ranking.getType());
        viewHolder.countText.setText(ranking.getCount());

        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates without attaching, leaving RecyclerView to add the card to the parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_report_ranking_hierarchy, viewGroup, false);
        return new ListFilterRankMRAdapter.ViewHolder(view);
    }

    /**
     * Caches the card and its five text views once per inflation so each bind only sets text.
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
