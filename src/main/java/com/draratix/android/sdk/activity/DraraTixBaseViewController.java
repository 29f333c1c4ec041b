package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.utility.Utils;

/**
 * Owns the offer screen's root view and the pages opened on top of the offer.
 */
abstract class DraraTixBaseViewController {
    final Activity activity;
    private final ControllerListener controllerListener;
    RelativeLayout container;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * The pages opened on top of the offer; null while none is open.
     */
    DraraTixBackStackView backStackView;
    boolean payoutComplete, inBrowser;

    DraraTixBaseViewController(Activity activity, ControllerListener controllerListener) {
        this.activity = activity;
        this.controllerListener = controllerListener;
    }

    void setupViews() {
        Utils.assertRunningOnMainThread();
        container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity.setContentView(container);
    }

    abstract void onBackPressed();

    abstract void onPause();

    protected void onResume() {
    }

    abstract void hideNetworkErrorDialog();

    abstract ViewGroup getContainer();

    void releaseResources() {
        removeBackStackView();
    }

    abstract void updateLayoutParams();

    protected void closeOffer() {
        controllerListener.onCloseOffer(payoutComplete);
    }

    abstract void saveState(Bundle outState);

    public void removeNewClosableWebViewAndResumeOffer(boolean reopenNavBar) {
        removeBackStackView();
    }

    /**
     * Opens the URL of a target "<web view id>,<url>" in a new page with a closable nav bar on
     * top of the offer, pausing the offer meanwhile.
     */
    final void showWebViewOnTop(String target) {
        Utils.assertRunningOnMainThread();
        int comma = target.indexOf(',');
        int webViewId = Integer.parseInt(target.substring(0, comma));
        onPause();
        if (backStackView == null) {
            backStackView = new DraraTixBackStackView(activity, this);
            getContainer().addView(backStackView, layoutParams);
        }
        backStackView.pushWebView(webViewId, target.substring(comma + 1));
        backStackView.showDraraTixBackStackWebViews(webViewId);
    }

    private void removeBackStackView() {
        if (backStackView != null) {
            getContainer().removeView(backStackView);
            backStackView.destroy();
            backStackView = null;
        }
    }
}
