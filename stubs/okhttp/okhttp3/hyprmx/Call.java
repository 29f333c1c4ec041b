/*
 * Stand-in for the okhttp sub-package that the controller imports (outside code that can't be
 * had here): a call that hands on to the real okhttp3.Call.
 */
package okhttp3.hyprmx;

import java.io.IOException;

public final class Call {
    private final okhttp3.Call delegate;

    public Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    /**
     * Runs the call in the background; the callback must close the response.
     */
    public void enqueue(final Callback callback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                callback.onResponse(Call.this, new Response(response));
            }
        });
    }
}
