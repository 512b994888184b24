/*
 * Shows a read-only list of ListRank rows, binding name, city and rank into layout_ranking. There
 * is no filtering and no tap handling.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListRank;
import com.garmerel.palsons_derma.novalesnc.R;

import java.util.List;

public class ListRankAdapter extends RecyclerView.Adapter<ListRankAdapter.ViewHolder> {
    /**
     * Held by reference; RecyclerView positions index it directly.
     */
    List<ListRank> ranks;

    public ListRankAdapter(List<ListRank> ranks) {
        this.ranks = ranks;
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind overwrites all three text views, so a recycled holder shows nothing left over
        // from its previous row.
        ListRank rank = ranks.get(position);
        holder.txtName.setText(rank.getName());
        holder.txtCity.setText(rank.getCity());
        holder.txtRank.setText(rank.getRank());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ranking, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the three text views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtCity, txtRank;
        public ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtCity = itemView.findViewById(R.id.txtCity);
            txtRank = itemView.findViewById(R.id.txtRank);
        }
    }
}
