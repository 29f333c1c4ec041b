package com.draratix.android.sdk.activity;

/**
 * Told when a controller closes its offer.
 */
public interface ControllerListener {
    void onCloseOffer(boolean payoutComplete);
}
