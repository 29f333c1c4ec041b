package com.draratix.android.sdk.activity;

/**
 * Gets the player request's response body, or null when the request failed.
 */
public interface PlayerRequestListener {
    void onPlayerRequestResponse(String response);
}
