/*
 * Test harness that acts for the host app and the device around OfferViewerActivity. The
 * constructor starts a test ad server, points the SDK at it through a system property, clears the
 * CacheManager singleton, and builds an offer and cache entry whose tracking URLs all lead back to
 * that server. Tests adjust offer or entity, call start or launch, then play to hand the video
 * view a Player; playTo, complete and command drive playback and page URLs, and stop shuts the
 * server down.
 */
package com.draratix.android.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;

import adserver.AdServerStandIn;

import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.VastVideoTracking;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's and the device's part around OfferViewerActivity: the stand-in ad server, a
 * cached offer and its video file, the activity, and the video player's callbacks.
 */
public final class OfferScreen {
    /** A player whose duration is given and whose seek listener can be called. */
    public static final class Player extends MediaPlayer {
        /**
         * Returned to the controller in place of the media's real duration.
         */
        private final int duration;
        /**
         * Kept instead of registered, so a test can report a seek as finished at a moment it
         * chooses.
         */
        MediaPlayer.OnSeekCompleteListener seekListener;

        Player(int duration) {
            this.duration = duration;
        }

        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
            seekListener = listener;
        }

        /**
         * Does nothing, so the controller can call start on this player without any real playback.
         */
        @Override
        public void start() {
        }
    }

    public final AdServerStandIn server;
    public Offer offer = new Offer("transaction-1", "reward-1");
    public OfferCacheEntity entity = new OfferCacheEntity();
    public ActivityController<OfferViewerActivity> activityController;
    public OfferViewerActivity activity;
    public DraraTixVastViewController controller;

    public OfferScreen(String offerId) throws Exception {
        server = new AdServerStandIn();
        // Each OfferScreen has its own server, so the property is rewritten for every screen.
        System.setProperty("draratix.server.url", server.url());
        Field instance = CacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls CacheManager's static instance field, so entries from an earlier screen are not
        // reused through it.
        instance.set(null, null);
        offer.id = offerId;
        offer.catalogFrameUrl = server.url() + "/catalog_frame";
        offer.cancellationDialog = new Offer.CancellationDialog();
        offer.cancellationDialog.messageText = "Leave the video? You will lose your reward.";
        offer.cancellationDialog.exitText = "Exit";
        offer.cancellationDialog.continueText = "Continue";
        entity.assetKey = offerId + "-video";
        // 10000 ms, matching the duration the tests pass to play.
        entity.videoDuration = 10000;
        entity.vastVideoTracking = new VastVideoTracking();
        VastVideoTracking tracking = entity.vastVideoTracking;
        tracking.starts = track("start");
        tracking.creativeViews = track("creativeView");
        tracking.impressionTracker = track("impression");
        tracking.firstQuartiles = track("firstQuartile");
        tracking.midPoints = track("midpoint");
        tracking.thirdQuartiles = track("thirdQuartile");
        tracking.completes = track("complete");
        tracking.skips = track("skip");
        tracking.closes = track("close");
        tracking.clickTrackings = track("click");
    }

    private List<String> track(String event) {
        // One URL per event, so each hit shows up on the server as "GET /track/<event>".
        return Collections.singletonList(server.url() + "/track/" + event);
    }

    /** Writes the video file, then starts the activity. */
    public OfferScreen start() throws IOException {
        File video = CacheManager.getAssetFile(RuntimeEnvironment.getApplication(), entity.assetKey);
        video.getParentFile().mkdirs();
        // A few bytes so that the file exists; its content is never decoded, because onPrepared is
        // called by hand.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        return launch();
    }

    /** Puts the cache entry, if any, in the cache and starts the activity. */
    public OfferScreen launch() {
        // Tests set entity to null to reach the missing-entry path.
        if (entity != null) {
            CacheManager.getInstance(RuntimeEnvironment.getApplication()).getOfferCacheMap().put(offer.id, entity);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferViewerActivity.class);
        intent.putExtra(OfferViewerActivity.OFFER_KEY, offer);
        // setup takes the activity through create, start and resume.
        activityController = Robolectric.buildActivity(OfferViewerActivity.class, intent).setup();
        activity = activityController.get();
        controller = activity.controller;
        // Runs the main-looper tasks posted during setup.
        idle(0);
        return this;
    }

    /** Waits for the player request's answer, then prepares and starts the video. */
    public Player play(int duration) throws Exception {
        Field executor = DraraTixVastViewController.class.getDeclaredField("playerRequestExecutor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> { }).get();
        Player player = new Player(duration);
        shadowOf(controller.videoView).getOnPreparedListener().onPrepared(player);
        // This is the listener the controller registered during onPrepared; completing the seek
        // lets playback proceed.
        player.seekListener.onSeekComplete(player);
        return player;
    }

    /** Moves the video to the position and lets one progress tick run. */
    public void playTo(int position) {
        controller.videoView.seekTo(position);
        idle(200);
    }

    public void complete() {
        shadowOf(controller.videoView).getOnCompletionListener().onCompletion(null);
    }

    public boolean command(String url) {
        // Returns whether the web view client handled the URL itself instead of letting the view
        // load it.
        return shadowOf(controller.webView).getWebViewClient().shouldOverrideUrlLoading(controller.webView, url);
    }

    public String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void idle(long millis) {
        // Advances Robolectric's main looper by the given time and runs the tasks due in it; 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void stop() {
        server.stop();
    }
}
