package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.activity.PlayerRequestListener;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Posts the player request to the offer's catalog frame URL and hands the response body, or null
 * on failure, to the listener on the executor's thread.
 */
public class PlayerRequestTask {
    private final PlayerRequestListener listener;
    private final String url;

    public PlayerRequestTask(PlayerRequestListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    public void executeOnExecutor(Executor executor, final JSONObject body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onPlayerRequestResponse(HttpRequest.post(url, body));
            }
        });
    }
}
