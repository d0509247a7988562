package com.weather.forecaster.updates.Utils;

import org.json.JSONObject;

/**
 * Receives the outcome of a request made with Utility.makeJsonObjectRequest.
 */
public interface VolleyResponseListener {

    void onError(String message);

    void onResponse(JSONObject response);
}
