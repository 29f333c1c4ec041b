package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DraraTixLog;

/**
 * Shows a cached VAST video offer. The offer comes in the intent extra OFFER_KEY; the result is
 * RESULT_OK after payout, else RESULT_CANCELED, with the viewing id in the intent.
 */
public class OfferViewerActivity extends Activity implements ControllerListener {
    public static final String OFFER_KEY = "draratix_offer_key";
    /**
     * Id of the page opened on top of the primary web view.
     */
    public static final int PRIMARY_LOADED_WEBVIEW = DraraTixVastViewController.DRARATIX_PRIMARY_WEBVIEW + 1;

    DraraTixVastViewController controller;

    /**
     * Opens the URI with an ACTION_VIEW intent. Returns whether a browser or app is opening.
     */
    static boolean handleUrl(boolean clickThrough, String url, Object target, Uri uri, Offer offer,
                             Activity activity, Handler handler) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            DraraTixLog.e("No app can open " + url, e);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Offer offer = (Offer) getIntent().getSerializableExtra(OFFER_KEY);
        controller = new DraraTixVastViewController(this, savedInstanceState, offer, new ApiHelper(),
                CacheManager.getInstance(this), new Handler(Looper.getMainLooper()), this);
        controller.setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause();
        controller.hideNetworkErrorDialog();
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.updateLayoutParams();
    }

    @Override
    protected void onDestroy() {
        controller.releaseResources();
        super.onDestroy();
    }

    @Override
    public void onCloseOffer(boolean payoutComplete) {
        setResult(payoutComplete ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
