/*
 * Fetches the total notification count from the API and shows in a TextView how many arrived since
 * the last stored total. That total is kept as a string under "count_notification" in the
 * preferences file named by R.string.shared_pref, and it is replaced after each successful
 * response.
 */
package com.garmerel.palsons_derma.novalesnc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;

import org.json.JSONObject;

public class NotificationCount {
    /**
     * Starts as "0"; only a "200" response changes it.
     */
    String count = "0";


    public String getCount(final Context context, final TextView countTV) {


        try {
            JSONObject obj = new JSONObject();

            ApiRequest.callAPI(context, context.getResources().getString(R.string.api_notification_count), obj, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        int messages = 0;

                        if (response.getString("code").equals("200")) {
                            messages = Integer.parseInt(response.getJSONObject("data").getString("notificationCount"));

                            // prev defaults to "0", so the first run shows the whole total; e.g.
                            // 12 now and 9 stored shows 3, then 12 is stored. The context is cast
                            // to Activity, and any exception here is only logged.
                            int prev = Integer.parseInt(((Activity) context).getSharedPreferences(context.getResources().getString(R.string.shared_pref), Context.MODE_PRIVATE).getString("count_notification", "0"));

                            count = "" + (messages - prev);

                            countTV.setText(count);

                            SharedPreferences.Editor editor = ((Activity) context).getSharedPreferences(context.getResources().getString(R.string.shared_pref), Context.MODE_PRIVATE).edit();
                            editor.putString("count_notification", String.valueOf(messages));
                            editor.apply();
                        }
                    } catch (Exception e) {
                        Log.e("Count Ex", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Count Ex", e.toString());
        }

        // Returns count as it stands when callAPI returns; the callback sets it only when the
        // response is handled.
        return count;
    }
}
