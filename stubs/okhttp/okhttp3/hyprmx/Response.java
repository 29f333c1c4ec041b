/*
 * Stand-in for the okhttp sub-package that the controller imports (outside code that can't be
 * had here): a response that holds the real okhttp3.Response.
 */
package okhttp3.hyprmx;

public final class Response {
    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public void close() {
        delegate.close();
    }
}
