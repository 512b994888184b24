/*
 * Lists notifications fetched from the server in a RecyclerView with vertical dividers. onCreate
 * builds the empty list, the adapter bound to it and the RecyclerView, then calls
 * loadNotification, which posts an empty JSON body to the notification API. On code "200" each
 * entry of data.notificationData is appended to the shared list and the adapter is told to redraw.
 * Any other code, or any failure while reading the response, shows an alert whose callback closes
 * the activity.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.garmerel.palsons_derma.novalesnc.List.ListNotification;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListNotificationAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNotification extends AppCompatActivity{

    RecyclerView recyclerView;
    List<ListNotification> notifications;
    ListNotificationAdapter adapter;
    private Context context;


    /**
     * Appends to notifications without clearing it, so each call adds its items after those
     * already shown. The outer catch covers failures raised before the request goes out, and the
     * inner one covers a missing or malformed field in the response; both end in the same dialog
     * that finishes the activity.
     */
    public void loadNotification() {
        try {
            JSONObject jsonObject = new JSONObject();
            ApiRequest.callAPI(context, context.getResources().getString(R.string.api_notification), jsonObject, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getString("code").equals("200")) {
                            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("notificationData");
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject jsonNotification = jsonArray.getJSONObject(index);
                                // The first constructor argument is always an empty string. If
                                // title, desc or date is missing, getString throws: items added
                                // before that stay in the list, but notifyDataSetChanged is
                                // skipped and the catch below shows the alert.
                                notifications.add(new ListNotification("", jsonNotification.getString("title"), jsonNotification.getString("desc"), jsonNotification.getString("date")));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Dialogs.showDialog(context, "Alert", response.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    finish();
                                }
                            });
                        }


                    } catch (Exception ex) {
                        Dialogs.showDialog(context, "Alert", "Unable to load notifications", new IDialog() {
                            @Override
                            public void DialogCallback() {
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            Dialogs.showDialog(context, "Alert", "Unable to load notifications", new IDialog() {
                @Override
                public void DialogCallback() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Must be set before loadNotification runs, because the request and every dialog use it.
        context = this;

        recyclerView = findViewById(R.id.rvNotification);
        notifications = new ArrayList<>();
        adapter = new ListNotificationAdapter(notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), LinearLayout.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Called last because its callback writes into notifications and adapter, which must
        // already exist.
        loadNotification();
    }
}
