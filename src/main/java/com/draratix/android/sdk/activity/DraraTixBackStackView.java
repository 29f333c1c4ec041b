package com.draratix.android.sdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A nav bar with a close button over a stack of pages; the last page pushed is on top.
 */
class DraraTixBackStackView extends LinearLayout {
    private final FrameLayout pages;

    DraraTixBackStackView(Context context, final DraraTixBaseViewController controller) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);

        Button closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.removeNewClosableWebViewAndResumeOffer(true);
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        pages = new FrameLayout(context);
        pages.setBackgroundColor(Color.WHITE);
        addView(pages, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * The page opened for web view N gets id N + 1, so the one for the primary web view is
     * OfferViewerActivity.PRIMARY_LOADED_WEBVIEW.
     */
    final void pushWebView(int webViewId, String url) {
        WebView page = new WebView(getContext());
        page.setId(webViewId + 1);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient());
        pages.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        page.loadUrl(url);
    }

    /**
     * Goes back in the top page, else removes it; with no page left, the offer resumes.
     */
    final void popWebViewFromBackStack(DraraTixBaseViewController controller) {
        WebView top = (WebView) pages.getChildAt(pages.getChildCount() - 1);
        if (top.canGoBack()) {
            top.goBack();
            return;
        }
        pages.removeView(top);
        top.destroy();
        if (pages.getChildCount() == 0) {
            controller.removeNewClosableWebViewAndResumeOffer(true);
        }
    }

    final void showDraraTixBackStackWebViews(int webViewId) {
        View page = pages.findViewById(webViewId + 1);
        if (page != null) {
            page.bringToFront();
        }
        setVisibility(VISIBLE);
        bringToFront();
    }

    final void destroy() {
        for (int i = 0; i < pages.getChildCount(); i++) {
            ((WebView) pages.getChildAt(i)).destroy();
        }
        pages.removeAllViews();
    }
}
