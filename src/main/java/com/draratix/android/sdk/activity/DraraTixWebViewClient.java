/*
 * Adds a JavaScript function to the loaded page that forwards a recovery URL to the native
 * interface object.
 */
package com.draratix.android.sdk.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DraraTixWebViewClient extends WebViewClient {
    /**
     * Gives the page window.setRecoveryUrl, which calls the AndroidOfferViewerJavascriptInterface
     * object.
     */
    public void injectJavascriptMethods(WebView view) {
        // The result callback is null, so the script's value is dropped.
        view.evaluateJavascript("window.setRecoveryUrl = function(url) {"
                + " AndroidOfferViewerJavascriptInterface.setRecoveryUrl(url); };", null);
    }
}
