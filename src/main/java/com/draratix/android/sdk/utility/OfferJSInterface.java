package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

/**
 * The object the offer page calls from JavaScript. Its calls arrive off the main thread.
 */
public class OfferJSInterface {
    public interface OnJSEventListener {
        void onSetRecoveryUrl(String url);
    }

    private OnJSEventListener listener;

    public void setOnJSEventListener(OnJSEventListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void setRecoveryUrl(String url) {
        if (listener != null) {
            listener.onSetRecoveryUrl(url);
        }
    }
}
