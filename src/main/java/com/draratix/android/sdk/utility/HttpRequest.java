/*
 * Wraps one shared OkHttpClient. post runs a JSON request synchronously and returns the body, send
 * queues it on OkHttp's own threads and ignores the outcome, and createGet only builds a call for
 * the caller to run.
 */
package com.draratix.android.sdk.utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class HttpRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client for all calls, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private HttpRequest() {
    }

    public static Call createGet(String url) {
        return client.newCall(new Request.Builder().url(url).build());
    }

    private static Call createPost(String url, JSONObject body) {
        return client.newCall(new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)).build());
    }

    /**
     * Posts the body and returns the response body, or null when the request fails. Blocks, so
     * it must not run on the main thread.
     */
    static String post(String url, JSONObject body) {
        Utils.assertNotRunningOnMainThread();
        // try-with-resources closes the response on every path, freeing its connection.
        try (Response response = createPost(url, body).execute()) {
            // A non-2xx status also yields null, so callers can't tell it from a network failure.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            DraraTixLog.e("Request to " + url + " failed.", e);
            return null;
        }
    }

    /**
     * Posts the body in the background. Failures are only logged.
     */
    public static void send(final String url, JSONObject body) {
        createPost(url, body).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.d("Failed to post to " + url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the unread response frees its connection.
                response.close();
            }
        });
    }
}
