/*
 * Sends each reported duration as its own JSON post to serverUrl() plus /duration_tracking, tagged
 * with the offer and viewing ids fixed at construction.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.ApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the watched durations of one viewing to the ad server.
 */
public class DurationTrackingRequest {
    private final String offerId, viewingId;

    public DurationTrackingRequest(String offerId, String viewingId) {
        this.offerId = offerId;
        this.viewingId = viewingId;
    }

    public void enqueue(String duration) {
        try {
            // Goes through HttpRequest.send, so the call returns at once and failures are only
            // logged.
            HttpRequest.send(ApiHelper.serverUrl() + "/duration_tracking", new JSONObject()
                    .put("offer_id", offerId)
                    .put("viewing_id", viewingId)
                    .put("duration", duration));
        } catch (JSONException e) {
            DraraTixLog.e("Could not build the duration tracking body.", e);
        }
    }
}
