/*
 * Builds the JSON bodies for the ad server: the player request body is returned to the caller,
 * while a client error is posted in the background through HttpRequest.send to serverUrl() plus
 * /client_errors.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
    /**
     * The ad server's base URL: the system property draratix.server.url, else this machine.
     */
    public static String serverUrl() {
        // Read on each call, so a property set later takes effect for the next request.
        return System.getProperty("draratix.server.url", "http://localhost:8080");
    }

    /**
     * The body of the player request, or null when it can't be made.
     */
    public JSONObject getPlayerRequestBody(String offerId, String transactionId, String rewardToken) {
        try {
            // With Android's JSONObject a null value removes its key, so a null id or token leaves
            // that field out instead of failing.
            return new JSONObject()
                    .put("offer_id", offerId)
                    .put("transaction_id", transactionId)
                    .put("reward_token", rewardToken);
        } catch (JSONException e) {
            DraraTixLog.e("Could not build the player request body.", e);
            return null;
        }
    }

    public void sendClientError(DraraTixErrorType type, String message, int severity) {
        try {
            HttpRequest.send(serverUrl() + "/client_errors", new JSONObject()
                    .put("type", type.name())
                    .put("message", message)
                    .put("severity", severity));
        } catch (JSONException e) {
            DraraTixLog.e("Could not build the client error body.", e);
        }
    }
}
