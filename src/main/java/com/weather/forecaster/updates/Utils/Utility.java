package com.weather.forecaster.updates.Utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

public class Utility {

    /**
     * One queue for the whole app; callers pass no Context, so it is built without one.
     */
    private static RequestQueue requestQueue;

    /**
     * Sends a GET for the url and hands the JSON reply, or the error, to the listener.
     */
    public static void makeJsonObjectRequest(String url, JSONObject jsonObject, final VolleyResponseListener listener) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // toString, as a ServerError's getMessage() is null.
                listener.onError(error.toString());
            }
        }));
    }
}
