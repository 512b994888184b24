/*
 * Lists ListNotification entries showing their text and date, and opens
 * ActivityNotificationDetails when one is tapped, passing that same text and date as extras. The
 * list given to the constructor is shown directly, with no filtering, and positions index it
 * as-is.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListNotification;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNotificationDetails;

import java.util.List;

public class ListNotificationAdapter extends RecyclerView.Adapter<ListNotificationAdapter.ViewHolder> {
    /**
     * Held by reference, so after changing it a caller has to call a notify method on this adapter
     * before RecyclerView will show the change.
     */
    List<ListNotification> notifications;

    public ListNotificationAdapter(List<ListNotification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ListNotification notification = notifications.get(position);
        holder.txtNotification.setText(notification.getNotification());
        holder.txtDate.setText(notification.getDate());
        // Setting the listener on every bind keeps a recycled holder tied to the notification it
        // currently shows, captured in the final local.
        holder.layoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the context from the row's own view, so the adapter needs no Context
                // field.
                Intent intent = new Intent(holder.layoutNotification.getContext(), ActivityNotificationDetails.class);
                // The text itself goes under "notification" and the date under "date"; no id is
                // passed.
                intent.putExtra("notification", notification.getNotification());
                intent.putExtra("date", notification.getDate());
                holder.layoutNotification.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtNotification, txtDate;
        LinearLayout layoutNotification;
        public ViewHolder(View itemView) {
            super(itemView);
            txtNotification = itemView.findViewById(R.id.txtNotification);
            txtDate = itemView.findViewById(R.id.txtDate);
            layoutNotification = itemView.findViewById(R.id.layoutNotification);
        }
    }
}
