/*
 * Runnable example that reads one offer and cache entry from a JSON file, plays them through
 * OfferScreen, and prints the visible views, web view URL, dialog and toast at each step. At the
 * end it prints the activity's result and the ad server's hits. Offer fields come from the "offer"
 * object and cache fields from "cacheEntry". Each name in "tracking" must be a public field of
 * VastVideoTracking, which then gets one URL on the test server.
 */
package com.draratix.android.sdk.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.VastVideoTracking;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for one offer from a JSON file (-Dexample.input, default examples/offer.json):
 * plays its video to the end under Robolectric and prints what the screen shows, the activity's
 * result and the stand-in ad server's hits. Run with mvn -q test -Dtest=OfferViewerExample.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferViewerExample {
    @Test
    public void run() throws Exception {
        JSONObject input = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("example.input", "examples/offer.json"))), "UTF-8"));
        JSONObject offerJson = input.getJSONObject("offer");
        JSONObject entryJson = input.getJSONObject("cacheEntry");
        OfferScreen screen = new OfferScreen(offerJson.getString("id"));
        // A new Offer replaces the harness's one and keeps only its catalog frame URL, so the
        // player request still reaches the test server.
        Offer offer = new Offer(offerJson.getString("transactionId"), offerJson.getString("rewardToken"));
        offer.id = offerJson.getString("id");
        offer.catalogFrameUrl = screen.offer.catalogFrameUrl;
        offer.showCloseButton = offerJson.getBoolean("showCloseButton");
        // A missing value gives -1, the unset marker.
        offer.trackingProbability = (float) offerJson.optDouble("trackingProbability", -1);
        JSONObject dialog = offerJson.optJSONObject("cancellationDialog");
        if (dialog != null) {
            offer.cancellationDialog = new Offer.CancellationDialog();
            // Each missing text stays null.
            offer.cancellationDialog.messageText = dialog.optString("messageText", null);
            offer.cancellationDialog.exitText = dialog.optString("exitText", null);
            offer.cancellationDialog.continueText = dialog.optString("continueText", null);
        }
        screen.offer = offer;
        screen.entity.assetKey = entryJson.getString("assetKey");
        screen.entity.videoDuration = entryJson.getInt("videoDuration");
        // optInt gives 0 when the key is absent.
        screen.entity.skipOffset = entryJson.optInt("skipOffset");
        screen.entity.clickThroughUrl = entryJson.optString("clickThroughUrl", null);
        screen.entity.vastVideoTracking = new VastVideoTracking();
        JSONArray events = entryJson.getJSONArray("tracking");
        for (int i = 0; i < events.length(); i++) {
            String event = events.getString(i);
            // getField finds only public fields; an unknown name throws NoSuchFieldException and
            // ends the run.
            VastVideoTracking.class.getField(event).set(screen.entity.vastVideoTracking,
                    Collections.singletonList(screen.server.url() + "/track/" + event));
        }

        screen.start();
        print("started", screen);
        // This may differ from the entry's videoDuration, so the file can give the player another
        // duration than the cached one.
        int duration = input.getInt("playerDuration");
        screen.play(duration);
        for (int percent : new int[] {25, 50, 75, 95}) {
            // Multiplies before dividing to avoid rounding to zero; for example, 10000 gives 2500,
            // 5000, 7500 and 9500.
            int position = duration * percent / 100;
            screen.playTo(position);
            print("at " + position + " ms", screen);
        }
        screen.complete();
        print("video complete", screen);
        // Advances the looper 8 seconds, so timed work after the end runs before printing.
        OfferScreen.idle(8000);
        print("after 8 s", screen);
        System.out.println("result: " + (screen.activity.isFinishing() ? "finished, " : "open, ")
                + org.robolectric.Shadows.shadowOf(screen.activity).getResultCode() + ", viewing id "
                + screen.activity.getIntent().getStringExtra("draratix_viewing_id_key"));
        // Lets the tracking requests arrive before the hits are listed.
        Thread.sleep(500);
        System.out.println("ad server hits:");
        for (String hit : screen.server.hits()) {
            System.out.println("  " + hit);
        }
        screen.stop();
    }

    private static void print(String moment, OfferScreen screen) {
        StringBuilder shown = new StringBuilder();
        // Walks the view tree from the controller's container and collects what is visible.
        describe(screen.controller.getContainer(), shown);
        System.out.println(moment + ":" + shown);
        if (screen.controller.webView != null && screen.loadedUrl(screen.controller.webView) != null) {
            System.out.println("  web view loads " + screen.loadedUrl(screen.controller.webView));
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            System.out.println("  dialog: " + org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void describe(View view, StringBuilder shown) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews, including Buttons, are printed with their text. Plain ViewGroups are only
        // walked, while WebViews and classes whose names start with DraraTix are named.
        if (view instanceof TextView) {
            shown.append(" [").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\"]");
        } else if (!(view instanceof ViewGroup) || view instanceof WebView || view.getClass().getSimpleName().startsWith("DraraTix")) {
            shown.append(" [").append(view.getClass().getSimpleName()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
