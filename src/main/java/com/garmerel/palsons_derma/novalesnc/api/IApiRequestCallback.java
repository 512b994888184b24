/*
 * Receives the JSON reply of a successful ApiRequest.callAPI call.
 */
package com.garmerel.palsons_derma.novalesnc.api;

import org.json.JSONObject;

public interface IApiRequestCallback {

    void onResponse(JSONObject response);

}
