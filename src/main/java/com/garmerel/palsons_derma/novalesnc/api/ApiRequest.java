/*
 * Sends a JSON body as a POST through one shared Volley queue and passes the JSON reply to an
 * IApiRequestCallback. A non-cancellable progress dialog is shown before the request is queued and
 * is dismissed on both success and error. Each request carries a "token" header taken from
 * App.token when Volley asks for headers. The callback runs only on success, and failures are
 * logged; a missing connection or a timeout also opens ActivityNoNetworkError.
 */
package com.garmerel.palsons_derma.novalesnc.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNoNetworkError;
import com.garmerel.palsons_derma.novalesnc.helper.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    private static RequestQueue requestQueue;

    /**
     * The context must be able to show a dialog and start an activity. Volley delivers the
     * listeners on the main thread.
     */
    public static void callAPI(final Context context, final String URL, final JSONObject inputData, final IApiRequestCallback callback) {

        final ProgressDialog progressDialog;

        // The themed dialog style is applied only on Lollipop and later; older versions get the
        // default style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(context, R.style.ProgressDialogs);
        }
        else{
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(false);
        try {
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, inputData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        Log.e("Response :",response.toString());
                        // Any exception thrown by the callback is caught and logged here, so it
                        // does not reach Volley.
                        callback.onResponse(response);

                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        Log.e("Ex Response API : ", ex.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error API", error.toString());
                    progressDialog.dismiss();
                    // Only these two error kinds open the network error screen; any other error is
                    // logged and the dialog dismissed without calling the callback.
                    if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                        Intent i = new Intent(context, ActivityNoNetworkError.class);
                        context.startActivity(i);
                    }

                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String,String> map = new HashMap<>();
                  map.put("token", App.token);
                    return map;
                }
            };
            // Volley's default initial timeout with one retry and backoff multiplier 1.0 for this
            // request.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,1,1.0f));
            // One request queue serves every call.
            if (requestQueue == null) {
                // The application context keeps the long-lived queue from holding on to the first
                // caller's activity.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(request);
        } catch (Exception ex) {
            Log.e("Ex API : ", ex.toString());
        }
    }
}
