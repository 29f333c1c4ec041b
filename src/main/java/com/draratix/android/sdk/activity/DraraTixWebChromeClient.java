package com.draratix.android.sdk.activity;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;

public class DraraTixWebChromeClient extends WebChromeClient {
    private final Handler handler;
    private final DraraTixBaseViewController controller;
    private View customView;
    private CustomViewCallback customViewCallback;

    /**
     * The Object arguments are not used.
     */
    DraraTixWebChromeClient(Object context, Object progressView, Object parentWebView, Handler handler,
                            Object offer, DraraTixBaseViewController controller) {
        this.handler = handler;
        this.controller = controller;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        controller.getContainer().addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            controller.getContainer().removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * Back closes a full-screen custom view first. Returns whether the back key was consumed.
     */
    final boolean onHandleBackPressed() {
        if (customView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }

    /**
     * Returns true when the URL is taken as a new window: a web URL with a target other than
     * "_navigate" opens on top of the offer, and any other scheme goes to an app that handles it.
     */
    final boolean onTargetBlankURLOrWindowOpenCalled(String url, int flags, String target, int webViewId) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            if ("_navigate".equals(target)) {
                return false;
            }
            controller.showWebViewOnTop(webViewId + "," + url);
            return true;
        }
        return OfferViewerActivity.handleUrl(false, url, null, uri, null, controller.activity, handler);
    }
}
