/*
 * Binds rank hierarchy rows into cards and, on a tap, opens ActivityFilterRankMR for that row,
 * passing its id as "asm_id". Both list fields start as the caller's list, and count and binding
 * read only displayedRankings. Changes the caller makes to that list therefore show once the
 * adapter is notified.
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
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankMR;

import java.util.List;

public class ListFilterRankASMAdapter extends RecyclerView.Adapter<ListFilterRankASMAdapter.ViewHolder> {

    /**
     * Both fields reference the same caller-owned list; nothing in this class points
     * displayedRankings anywhere else.
     */
    List<ListReportRankHierarchy> rankings;
    List<ListReportRankHierarchy> displayedRankings;

    public ListFilterRankASMAdapter(List<ListReportRankHierarchy> rankings) {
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
        // The row's type is shown as the label beside the count, so one layout can name whatever
        // each row counts.
        viewHolder.countLabelText.setText(ranking.getType());
        viewHolder.countText.setText(ranking.getCount());

        // A fresh listener is set on every bind, so a recycled card always opens the row it
        // currently shows rather than an earlier one.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ActivityFilterRankMR.class);
                // The receiving screen reads this id under the key "asm_id".
                intent.putExtra("asm_id", ranking.getId());
                view.getContext().startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_report_ranking_hierarchy, viewGroup, false);
        return new ListFilterRankASMAdapter.ViewHolder(view);
    }

    /**
     * Looks up the six views once per inflated card, so binding does not search the view tree
     * again.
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
