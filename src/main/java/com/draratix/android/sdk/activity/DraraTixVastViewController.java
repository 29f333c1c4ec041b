/*
 * Plays a cached VAST video ad inside an offer activity, with a WebView that later shows a
 * thank-you or recovery page, and fires VAST tracking URLs as playback moves along. setupViews
 * builds everything: it reads the offer's cache entry, starts a background player request that may
 * replace thankYouUrl and viewingId, asks the cache manager for the video file path, and wires the
 * VideoView, overlay controllers and two progress runnables. Both runnables poll every 200 ms on
 * the shared handler while progressUpdating is true: one fires quartile events, the other
 * refreshes the countdown widgets. Completion, skip and a pepmraid:payout URL all lead to
 * onVideoComplete, which shows the thank-you page, while closeOffer runs its body once, guarded by
 * closeStarted. Nearly every method asserts the main thread; the player-response callback runs on
 * a worker thread and posts its WebView reload back through the handler.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.graphics.DraraTixLearnMoreController;
import com.draratix.android.sdk.graphics.DraraTixSkipController;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.DurationTrackingRequest;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class DraraTixVastViewController extends DraraTixBaseViewController {
    /**
     * View id of the primary WebView. It is also put in front of the target strings given to
     * showWebViewOnTop, onTargetBlankURLOrWindowOpenCalled and showDraraTixBackStackWebViews, so
     * those calls refer to this WebView.
     */
    public static final int DRARATIX_PRIMARY_WEBVIEW = 350;
    /**
     * Playback flags. videoFinished is set by the completion listener and skipped by the skip
     * button; progressUpdating gates both 200 ms polling loops; the three quartile flags and
     * videoCompletedEvent make each progress event fire at most once per controller.
     */
    boolean videoFinished, skipped, progressUpdating,
            midpointReached, thirdQuartileReached, firstQuartileReached,
            videoCompletedEvent;

    /**
     * Cache entry looked up by offer id in setupViews; it supplies the tracking lists, skip
     * offset, duration, click-through URL and asset key, and the player-response finally block
     * copies its values back again.
     */
    OfferCacheEntity offerCacheEntity;
    DraraTixVideoController videoController; // Controls progress and timer bar
    DraraTixSkipController skipController; // Controls the skip button and it's timer
    DraraTixLearnMoreController learnMoreController; // entire controller for the learn more button
    /**
     * Lists of VAST tracking URLs from the cache entry; each list is passed to fireTrackingUrls,
     * which returns at once on a null list.
     */
    VastVideoTracking vastTracking;
    /**
     * Built by showCancelDialog; whether it exists and is showing decides if a back press
     * dismisses it or opens a new one.
     */
    AlertDialog exitDialog;
    /**
     * Once assigned, resumeVideo returns early whenever this is non-null; no method in this class
     * sets it back to null.
     */
    AlertDialog networkErrorDialog;
    VideoView videoView;
    /**
     * viewingId comes from saved state or the player response and is put on the activity intent on
     * close; recoveryUrl is set from JavaScript; thankYouUrl comes from the payout URL, saved
     * state or the player response.
     */
    String viewingId, recoveryUrl, thankYouUrl;
    /**
     * Both runnables are created only near the end of the normal setupViews branch, so they exist
     * only after that branch has run.
     */
    Runnable startProgressRunnable, durationUpdater;
    /**
     * -1 until the first onPrepared, then 0; this makes the seek listener and mp.start() happen on
     * the first preparation only.
     */
    int initialPosition;
    /**
     * Created lazily by trackDuration on its first call and reused afterwards.
     */
    DurationTrackingRequest durationTrackingRequest;
    /**
     * skipOffset and videoDuration come from the cache entry; savedPosition is set to -1 in
     * setupViews and replaced by pauseVideo with the position that resumeVideo seeks back to.
     */
    private int skipOffset, videoDuration, savedPosition;
    String assetUrl, clickThroughUrl, offerId;
    /**
     * Offer's sampling probability; shouldTrackEvent treats -1 as unset.
     */
    float trackingProbability;
    /**
     * closeStarted makes closeOffer's body run once; networkDialogPending marks a network dialog
     * hidden by hideNetworkErrorDialog so onResume shows it again; the other two make
     * creative-view and start tracking go out once.
     */
    private boolean closeStarted, networkDialogPending, creativeViewsSent, startsSent;
    WebView webView;
    private DraraTixWebChromeClient webChromeClient;
    /**
     * Bundle passed to the constructor; when non-null, setupViews restores payout state and does
     * not build the video.
     */
    private Bundle savedState;
    /**
     * Created in the normal setupViews branch; shouldTrackEvent draws from it.
     */
    Random random;
    private final Offer offer;
    final ApiHelper apiHelper;
    final CacheManager cacheManager;
    final Handler handler;

    /**
     * Assigned only in the normal setupViews branch; until then setAudioFocus does nothing because
     * audioManager is null.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;

    /**
     * Cached file path from the cache manager; the server-died error handler reloads the video
     * from it.
     */
    private String videoPath;

    /**
     * One single-thread pool shared by every instance, so player requests run one after another.
     */
    private static final ExecutorService playerRequestExecutor =
            BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);

    /**
     * Copied from the offer; when false, back presses during playback are ignored and the video
     * controller gets no close listener.
     */
    private boolean showCloseButton = true;

    /**
     * Only stores collaborators and the saved state; views, listeners and the player request are
     * set up later in setupViews. It must be called on the main thread.
     */
    public DraraTixVastViewController(Activity activity, Bundle state, Offer offer,
                                    ApiHelper apiHelper, CacheManager cacheManager,
                                    Handler handler, ControllerListener controllerListener) {
        super(activity, controllerListener);
        Utils.assertRunningOnMainThread();
        this.savedState = state;
        this.offer = offer;
        this.apiHelper = apiHelper;
        this.cacheManager = cacheManager;
        this.handler = handler;
    }

    // Samples tracking events by the global probability, else the offer's, else 20%
    private boolean shouldTrackEvent() {
        Utils.assertRunningOnMainThread();
        // A global value of 0 or more wins; with 0.3 a draw below 0.3 tracks, about 30% of calls,
        // whatever the offer says.
        if (Utils.getTrackingProbability() >= 0.0F) {
            return random.nextFloat() < Utils.getTrackingProbability();
        }
        // -1 marks the offer value as unset, so sampling falls through to the default.
        if (trackingProbability != -1.0F) {
            return random.nextFloat() < trackingProbability;
        }
        // The default uses <= so a draw of exactly 0.2 still tracks.
        return random.nextFloat() <= 0.2F;
    }

    /**
     * When the offer has no cancellation dialog or lacks any of its three texts, the offer closes
     * at once with JavaScript turned off first; otherwise the exit button closes the same way and
     * the continue button, having no listener, only dismisses the dialog and leaves playback state
     * as it is.
     */
    final void showCancelDialog() {
        Utils.assertRunningOnMainThread();
        if (offer.cancellationDialog == null ||
                offer.cancellationDialog.messageText == null ||
                offer.cancellationDialog.exitText == null ||
                offer.cancellationDialog.continueText == null) {
            webView.getSettings().setJavaScriptEnabled(false);
            closeOffer();
        } else {
            final DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (exitDialog != null && exitDialog.isShowing()) {
                        dialog.dismiss();
                    }
                    webView.getSettings().setJavaScriptEnabled(false);
                    closeOffer();
                }
            });
            exitDialog = new AlertDialog.Builder(activity)
                    .setMessage(offer.cancellationDialog.messageText)
                    .setNegativeButton(offer.cancellationDialog.exitText, clickListener)
                    .setPositiveButton(offer.cancellationDialog.continueText, null)
                    .setCancelable(true)
                    .create();

            // Tapping outside or pressing back cancels the dialog and keeps the offer open.
            exitDialog.setCanceledOnTouchOutside(true);

            // On a finishing activity the dialog is built and stored but not shown.
            if (!activity.isFinishing()) {
                exitDialog.show();
            }

            clickListener.clearOnDetach(exitDialog);
        }
    }

    @Override
    void onBackPressed() {
        // The chrome client gets the first chance; then an open back stack is popped; during
        // playback the exit dialog is toggled, but only when the close button is enabled; after
        // payout or video end the offer closes. For example, with payoutComplete and videoFinished
        // both false and showCloseButton false, a back press does nothing.
        if (!webChromeClient.onHandleBackPressed()) {
            if (backStackView != null && backStackView.getVisibility() == View.VISIBLE) {
                backStackView.popWebViewFromBackStack(this);
            }
            else if (!payoutComplete && !videoFinished) {
                if (showCloseButton) {
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    } else {
                        showCancelDialog();
                    }
                }
            } else {
                closeOffer();
            }
        }
    }


    @Override
    public void removeNewClosableWebViewAndResumeOffer(boolean reopenNavBar) {
        DraraTixLog.d("Removing WebView with closable nav bar.");
        super.removeNewClosableWebViewAndResumeOffer(reopenNavBar);
        if (reopenNavBar) {
            resumeVideo();
        }
    }

    /**
     * Polling stops and audio focus is dropped on every call; the position is saved and the view
     * hidden only when a non-skipped video is playing.
     */
    final void pauseVideo() {
        Utils.assertRunningOnMainThread();
        cancelProgressUpdates();
        setAudioFocus(false);
        if (!skipped && videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts a stopped, non-skipped video at savedPosition and restarts polling; the overlays
     * are hidden so a tap on the container is needed to show them.
     */
    final void resumeVideo() {
        Utils.assertRunningOnMainThread();
        if (networkErrorDialog != null) {
            return;
        }

        if (!skipped && videoView != null && !videoView.isPlaying()) {
            //Have it show on every resume
            if (clickThroughUrl != null) {
                // The learn-more button is shown again on every resume when a click-through URL
                // exists.
                learnMoreController.setVisibility(View.VISIBLE);
            }

            Utils.assertRunningOnMainThread();
            // The flag check keeps a second chain of 200 ms posts from being started alongside a
            // running one.
            if (!progressUpdating) {
                progressUpdating = true;
                startProgressRunnable.run();
                durationUpdater.run();
            }

            setAudioFocus(true);

            videoView.setVisibility(View.VISIBLE);
            // This seek reaches the seek-complete listener set in the first onPrepared, which
            // sends start tracking once and restarts polling if needed.
            videoView.seekTo(savedPosition);
            videoView.start();

            videoController.setVisibility(View.INVISIBLE);

            skipController.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places the skip button above the video controller at the right edge, 25 dp above it, with a
     * right margin that depends on orientation.
     */
    private RelativeLayout.LayoutParams createSkipLayoutParams() {
        int rightBarMargin;
        int currentScreenOrientation = Utils.getCurrentScreenOrientation(activity);

        // Margins are 20 dp for every orientation except portrait and reverse portrait, which get 7 dp.
        if (currentScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && currentScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            rightBarMargin = 20;
        } else {
            rightBarMargin = 7;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, videoController.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, DraraTixViewUtilities.convertDpToPixel(rightBarMargin, activity), DraraTixViewUtilities.convertDpToPixel(25, activity));

        return params;
    }

    /**
     * Mirror of the skip placement on the left edge, used for the learn-more button.
     */
    private RelativeLayout.LayoutParams createLearnMoreLayoutParams() {
        int leftBarMargin;
        int currentScreenOrientation = Utils.getCurrentScreenOrientation(activity);

        if (currentScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && currentScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            leftBarMargin = 20;
        } else {
            leftBarMargin = 7;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, videoController.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(DraraTixViewUtilities.convertDpToPixel(leftBarMargin, activity), 0, 0, DraraTixViewUtilities.convertDpToPixel(25, activity));

        return params;
    }

    /**
     * Builds a new non-cancelable dialog on each call and replaces the field; the only button, Ok,
     * closes the offer.
     */
    private void showNetworkErrorDialog() {
        Utils.assertRunningOnMainThread();
        String offlineMsg = Utils.getActivityNetworkErrorMsg(activity);

        final DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                    dialog.dismiss();
                }
                closeOffer();
            }
        });

        networkErrorDialog = new AlertDialog.Builder(activity)
                .setMessage(offlineMsg)
                .setNegativeButton("Ok", clickListener)
                .setCancelable(false)
                .create();

        networkErrorDialog.setCanceledOnTouchOutside(false);

        if (!activity.isFinishing()) {
            networkErrorDialog.show();
        }

        clickListener.clearOnDetach(networkErrorDialog);
    }

    /**
     * Clearing the flag first stops a runnable that is already running from posting itself again;
     * removeCallbacks drops the ones already queued.
     */
    final void cancelProgressUpdates() {
        Utils.assertRunningOnMainThread();
        if (progressUpdating) {
            progressUpdating = false;
            handler.removeCallbacks(startProgressRunnable);
            handler.removeCallbacks(durationUpdater);
        }
    }

    @Override
    final void onPause() {
        // Pausing the video also stops polling and gives up audio focus.
        pauseVideo();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    final void hideNetworkErrorDialog() {
        // Only a showing dialog is hidden, and it is marked pending so onResume builds and shows
        // it again.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkDialogPending = true;
            networkErrorDialog.dismiss();
        }
    }

    @Override
    final ViewGroup getContainer() {
        Utils.assertRunningOnMainThread();
        return container;
    }

    @Override
    final void releaseResources() {
        // Resumes the disk IO executor that pauseAndRetrieveAssetFilePath paused, so it is not
        // left paused if the offer closes early.
        if (cacheManager != null) {
            cacheManager.resumeDiskIOExecutor();
        }
        setAudioFocus(false);
        //Everything with the video view should ONLY be accessed on the main thread
        if (videoView != null) {
            // Stops playback and drops the reference; the progress runnables check videoView for
            // null and stop tracking after this.
            videoView.stopPlayback();
            videoView = null;
        }


        // The WebView is removed from the container before destroy, then cleared so later null
        // checks skip it.
        if (webView != null) {
            if (webView.getParent() != null) {
                Utils.assertRunningOnMainThread();
                container.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }
        super.releaseResources();
    }

    @Override
    final void updateLayoutParams() {
        /**
         * Skip if payout is complete, no point in updating layout
         * params when the video is complete and we are only showing
         * the thank you url in a web view.
         */
        if (payoutComplete) {
            return;
        }
        learnMoreController.setLayoutParams(createLearnMoreLayoutParams());
        skipController.setLayoutParams(createSkipLayoutParams());
        videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(activity));
    }

    /**
     * Unless the activity is finishing, blanks the WebView, stops a playing video and shows the
     * network dialog, whose Ok button closes the offer.
     */
    protected final void onLoadError() {
        Utils.assertRunningOnMainThread();
        if (!activity.isFinishing()) {
            if (webView != null) {
                webView.loadUrl("about:blank");
            }
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            showNetworkErrorDialog();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        // A network dialog hidden by hideNetworkErrorDialog is rebuilt here; the pending flag is
        // cleared so it appears once per resume.
        if (networkErrorDialog != null && networkDialogPending) {
            showNetworkErrorDialog();
            networkDialogPending = false;
        }

        // The video resumes only when no back stack view exists; resumeVideo itself still returns
        // early while a network dialog exists.
        if (backStackView == null) {
            resumeVideo();
        }
    }

    @Override
    protected final void closeOffer() {
        Utils.assertRunningOnMainThread();
        if (!closeStarted) {
            if (cacheManager != null) {
                cacheManager.resumeDiskIOExecutor();
            }
            closeStarted = true;

            if (webView != null) {
                webView.loadUrl("about:blank");
            }

            if (vastTracking != null) {
                fireTrackingUrls(vastTracking.closes);
            }
            // The viewing id goes on the activity intent under a fixed key before the base close
            // runs.
            activity.getIntent().putExtra("draratix_viewing_id_key", viewingId);
            super.closeOffer();
        }
    }

    private void setRecoveryUrl(String url) {
        Utils.assertRunningOnMainThread();
        recoveryUrl = url;
    }

    @Override
    final void setupViews() {
        super.setupViews();
        Utils.assertRunningOnMainThread();

        webView = new WebView(activity);
        webView.setTag(WebView.class.getSimpleName());
        webView.setId(DRARATIX_PRIMARY_WEBVIEW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        // Multiple windows and automatic window opening are enabled so window.open calls reach the
        // chrome client.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.BLACK);

        webChromeClient = new DraraTixWebChromeClient(null, null, null, handler, null, this);
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new DraraTixWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                injectJavascriptMethods(view);


                if (url.startsWith("pepmraid:payout")) {
                    Uri pepmRaidUri = Uri.parse(url.replace("pepmraid:payout", "pepmraid://payout"));

                    payoutComplete = pepmRaidUri.getBooleanQueryParameter("success", true);
                    thankYouUrl = pepmRaidUri.getQueryParameter("engagementCompleteUrl");
                    DraraTixLog.d("payout complete? " + payoutComplete);
                    if (payoutComplete) {
                        onVideoComplete(true); //video is complete, this was payout invocation
                    }

                    return true;
                } else if (url.startsWith("pepmraid:closeEndCard")) {
                    if (videoFinished) {
                        if (thankYouUrl != null) {
                            DraraTixLog.d("payout complete vid end and pmuri");
                            payoutComplete = true;
                            onVideoComplete(true);
                        } else {
                            closeOffer();
                        }
                    } else {
                        removeNewClosableWebViewAndResumeOffer(false);
                    }
                    return true;
                } else if (url.startsWith("pepmraid://open?url")) {  // Skip nav bar web view
                    try {
                        String stripScheme = "pepmraid://open?url=";
                        String stripped = url.substring(stripScheme.length());  // strip "pepmraid://open?url="
                        String decoded = java.net.URLDecoder.decode(stripped, "UTF-8"); // decode any URL escapes
                        String target = DRARATIX_PRIMARY_WEBVIEW + "," + decoded;
                        showWebViewOnTop(target);
                    } catch (UnsupportedEncodingException e) {
                        DraraTixLog.e("Error loading orientation in web view, pepmraid://, " +
                                "incorrectly formatted URL for UTF-8 encoding.", e);
                    }
                    return true;
                } else {

                    // Store links, or a URL the chrome client handles as a new window, remove the
                    // nav bar WebView; playback resumes only while payout is not complete and the
                    // video has not finished.
                    if (url.startsWith("https://itunes.apple.com/") || url.startsWith("http://itunes.apple.com/") || url.startsWith("https://play.google.com/store/apps/details") || webChromeClient.onTargetBlankURLOrWindowOpenCalled(url, 0 , "_navigate", DRARATIX_PRIMARY_WEBVIEW)) {
                        //we try to skip it in the case of a non shortened itunes url
                        boolean continuePlaying = !payoutComplete;
                        if (videoFinished) {
                            continuePlaying = false;
                        }

                        removeNewClosableWebViewAndResumeOffer(continuePlaying);
                        return true;
                    }

                }

                // Any other URL goes to the base WebView client.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void injectJavascriptMethods(WebView view) {
                super.injectJavascriptMethods(view);
            }
        });

        Utils.assertRunningOnMainThread();
        // The JavaScript bridge only accepts a recovery URL, which onSetRecoveryUrl posts to the
        // main thread before storing.
        OfferJSInterface offerJSInterface = new OfferJSInterface();
        offerJSInterface.setOnJSEventListener(new OfferJSInterface.OnJSEventListener() {
            @Override
            public void onSetRecoveryUrl(final String url) {
                // JavaScript calls arrive off the main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setRecoveryUrl(url);
                    }
                });
            }
        });
        webView.addJavascriptInterface(offerJSInterface, "AndroidOfferViewerJavascriptInterface");

        Utils.assertRunningOnMainThread();
        // The WebView stays hidden until a thank-you or recovery page is shown over the video.
        container.addView(webView, layoutParams);
        webView.setVisibility(View.GONE);

        // A restored offer never replays the video: after payout the recovery URL is preferred
        // over the thank-you URL, with neither an error is sent and the offer closes, and before
        // payout the offer closes straight away.
        if (savedState != null) { // restoring from saved state
            payoutComplete = savedState.getBoolean("payout_complete");
            thankYouUrl = savedState.getString("thank_you_url");
            viewingId = savedState.getString("viewing_id");
            recoveryUrl = savedState.getString("recovery_url");

            if (payoutComplete) {
                webView.setVisibility(View.VISIBLE);
                if (recoveryUrl != null) {
                    webView.loadUrl(recoveryUrl);
                } else if (thankYouUrl != null) {
                    webView.loadUrl(thankYouUrl);
                } else {
                    DraraTixLog.e("thank_you_url cannot be null, when payout is complete.");
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "thank_you_url cannot be null, when payout is complete.", 4);
                    closeOffer();
                }
            } else {
                closeOffer();
            }
        } else if (offer == null) {
            DraraTixLog.e("Offer is null. The operation could not be completed. VAST Asset Removed before Offer presented.");
            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Offer is null. The operation could not be completed. VAST Asset Removed before Offer presented.", 4);
            closeOffer();
        } else {
            // Normal path: copy offer settings, build the player request, video, overlays and
            // trackers.
            showCloseButton = offer.showCloseButton;
            offerId = offer.id;
            trackingProbability = offer.trackingProbability;
            audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            Utils.assertRunningOnMainThread();
            // Pauses on permanent focus loss and restarts on focus gain; other focus changes, such
            // as transient loss, leave playback as it is.
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Check if user was watching the video and start pauseMediaContent
                    // as appropriate.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if (videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (videoView != null && !videoView.isPlaying()) {
                            videoView.start();
                        }
                    }
                }
            };

            // Without a cache entry nothing can be played, so an error is sent and the method
            // returns before any video view is built.
            offerCacheEntity = cacheManager.getOfferCacheMap().get(offer.id);
            if (offerCacheEntity != null) {
                vastTracking = offerCacheEntity.vastVideoTracking;
                skipOffset = offerCacheEntity.skipOffset;
                videoDuration = offerCacheEntity.videoDuration;
                clickThroughUrl = offerCacheEntity.clickThroughUrl;
            } else {
                DraraTixLog.e("Offer state is not valid. The operation could not be completed.");
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "Offer state is not valid. The operation could not be completed.", 4);
                closeOffer();
                return;
            }

            // The player request is only made while no thank-you URL is known; a null request body
            // from apiHelper also skips it.
            if (thankYouUrl == null) {
                Utils.assertRunningOnMainThread();
                JSONObject data = apiHelper.getPlayerRequestBody(offer.id, offer.getTransactionId(), offer.getRewardToken());
                if (data != null) {

                    PlayerRequestTask playerRequestTask = new PlayerRequestTask(new PlayerRequestListener() {
                        @Override
                        public void onPlayerRequestResponse(final String response) {
                            Utils.assertNotRunningOnMainThread(); // the caller of this listener should be running on the thread pool executor and not the main thread.
                            try {
                                if (response != null) {
                                    final JSONObject catalogFrameData = Utils.decodeToObject(response);
                                    DraraTixLog.w("Successful player response received:\n" + catalogFrameData);
                                    String actualThankYouUrl = null;
                                    // viewingId is taken, and stored in the cache, only when the
                                    // response carries userEngagement with an
                                    // engagementCompleteUrl.
                                    if (catalogFrameData.has("userEngagement")
                                            && catalogFrameData.getJSONObject("userEngagement").has("engagementCompleteUrl")) {
                                        actualThankYouUrl = catalogFrameData.getJSONObject("userEngagement").getString("engagementCompleteUrl");

                                        viewingId = catalogFrameData.optString("viewingId");

                                        cacheManager.updateOfferViewingId(offer.id, viewingId);
                                    }

                                    // the engagementCompleteUrl is the actual url we want to deep link into at the end
                                    if (actualThankYouUrl != null && !actualThankYouUrl.equals(thankYouUrl)) {
                                        // Set before the post, so the runnable, which reads
                                        // thankYouUrl on the main thread, loads the new URL.
                                        thankYouUrl = actualThankYouUrl;
                                        // The reload is posted only when payout has already
                                        // completed; otherwise onVideoComplete later loads
                                        // whatever thankYouUrl holds by then.
                                        if (payoutComplete) {
                                            // payoutComplete could be set to true based on the thankYouUrl from the offers response,
                                            // but thankYouUrl is updated to engagementCompleteUrl from the player response, so webview url should also be updated.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    /**
                                                     * thankYouUrl is updated here from the catalog frame response. If we are in a backstack
                                                     * with a URL in it, we want to update that URL here to the new thankYouUrl from the
                                                     * catalog frame.
                                                     */
                                                    if (backStackView != null && backStackView.getVisibility() != View.GONE) {
                                                        final WebView loadedWebView = backStackView.findViewById(OfferViewerActivity.PRIMARY_LOADED_WEBVIEW);
                                                        if (loadedWebView != null) {
                                                            loadedWebView.loadUrl(thankYouUrl);
                                                        }
                                                    }
                                                    webView.loadUrl(thankYouUrl);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                DraraTixLog.e("Player Request error payload: " + response, e);
                                apiHelper.sendClientError(
                                        DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                                        "Player Request error payload: " + response,
                                        DraraTixLog.ERROR
                                );
                            } finally {
                                // Runs on the worker thread whether or not the response parsed,
                                // copying the cache entry's duration, skip offset and
                                // click-through URL back into the fields.
                                videoDuration = offerCacheEntity.videoDuration;
                                skipOffset = offerCacheEntity.skipOffset;
                                clickThroughUrl = offerCacheEntity.clickThroughUrl;

                            }
                        }
                    }, offer.catalogFrameUrl);
                    playerRequestTask.executeOnExecutor(playerRequestExecutor, data);
                }
            }

            // Needed by shouldTrackEvent, which the progress runnable calls once 90% is reached.
            random = new Random();

            // Set up video controller
            progressUpdating = false;
            // Sentinels: savedPosition is -1 until a pause, and initialPosition -1 means the
            // player has not been prepared yet.
            savedPosition = -1;
            initialPosition = -1;

            // Pauses disk IO while looking up the asset file; a null path means the cache entry is
            // stale, so the asset is marked incomplete, deleted from disk, reported and the offer
            // closed.
            cacheManager.pauseAndRetrieveAssetFilePath(offerCacheEntity.assetKey, new CacheManager.RetrieveAssetFileListener() {
                @Override
                public final void onResult(final String assetFilePath) {
                    Utils.assertRunningOnMainThread();

                    if (assetFilePath == null) {
                        DraraTixLog.e("Video does not exist, even though assetCacheEntity  is stating it is completed.");
                        cacheManager.setAssetIncomplete(offerCacheEntity.assetKey);
                        cacheManager.removeAssetFromDisk(offerCacheEntity.assetKey);
                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "Video does not exist, even though assetCacheEntity  is stating it is completed.", 4);
                        closeOffer();
                        return;
                    }

                    videoPath = assetFilePath;
                    videoView.setVideoPath(videoPath);
                }
            }, activity);

            Utils.assertRunningOnMainThread();
            // The VideoView uses the application context rather than the activity.
            VideoView video = new VideoView(activity.getApplicationContext());
            video.setTag(VideoView.class.getSimpleName());
            video.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Focus is requested on every preparation, including a re-prepare after the
                    // server-died reload.
                    setAudioFocus(true);
                    // Reset player state
                    videoController.setVisibility(View.INVISIBLE);

                    // This local shadows the field: the player's duration feeds the widgets, while
                    // the field from the cache entry is still used for the percent math and
                    // duration tracking.
                    int videoDuration = mp.getDuration();
                    videoController.setDuration(videoDuration);
                    skipController.setDuration(videoDuration);

                    // Only the first preparation installs the seek listener and starts playback; a
                    // later re-prepare after setVideoPath leaves starting to resumeVideo.
                    if (initialPosition == -1) {
                        initialPosition = 0;
                        // Start trackers, the progress loops when they are not running yet and
                        // audio focus all begin when a seek completes, such as the seek done in
                        // resumeVideo, not when preparation ends. Start trackers fire only once.
                        mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                Utils.assertRunningOnMainThread();
                                if (!startsSent) {
                                    startsSent = true;
                                    fireTrackingUrls(vastTracking.starts);
                                }
                                if (!progressUpdating) {
                                    progressUpdating = true;
                                    startProgressRunnable.run();
                                    durationUpdater.run();
                                }
                                setAudioFocus(true);
                            }
                        });
                        mp.start();
                    }
                }
            });

            video.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Utils.assertRunningOnMainThread();
                    // Completion always resolves, so complete tracking fires and the thank-you
                    // page is shown.
                    videoFinished = true;
                    onVideoComplete(true);
                }
            });

            Utils.assertRunningOnMainThread();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // After payout a tap shows the back stack WebViews; after a skip taps are
                    // ignored; otherwise a tap shows or hides the controls.
                    if (payoutComplete) {
                        backStackView.showDraraTixBackStackWebViews(DRARATIX_PRIMARY_WEBVIEW);
                        return;
                    }

                    if (skipped) {
                        return;
                    }

                    toggleVideoControls();
                }
            });

            video.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks every error handled, so the completion listener is not
                    // invoked for a playback error.
                    if (!activity.isFinishing()) {
                        Utils.assertRunningOnMainThread();
                        switch (what) {
                            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                // On cellular data a dead media server stops polling and shows the
                                // network dialog; otherwise the controls are hidden and the same
                                // file is loaded again.
                                if (cacheManager.isOnCellularData()) {
                                    DraraTixLog.e("The media player has died on cellular data.");
                                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "The media player has died on cellular data.", 4);
                                    // The asset is marked incomplete only when the offer is no
                                    // longer in the cache map.
                                    if (cacheManager.getOfferCacheMap().get(offer.id) == null) {
                                        cacheManager.setAssetIncomplete(offerCacheEntity.assetKey);
                                    }
                                    handler.removeCallbacks(startProgressRunnable);
                                    handler.removeCallbacks(durationUpdater);
                                    showNetworkErrorDialog();
                                } else {
                                    DraraTixLog.d("MediaPlayer has died, attempting to reset the video");
                                    videoController.setVisibility(View.GONE);
                                    learnMoreController.setVisibility(View.GONE);
                                    videoView.setVideoPath(videoPath);
                                }
                                return true;
                            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            default:
                                DraraTixLog.d("Unknown or Generic media errors.");
                                String errorMessage;
                                // IO and unknown extras keep the offer open behind the network
                                // dialog, whose Ok button closes it; malformed,
                                // progressive-playback, timeout and unsupported extras show a
                                // toast and close at once.
                                switch (extra) {
                                    case MediaPlayer.MEDIA_ERROR_IO:
                                        errorMessage = "IO Error for Video Playback";
                                        handler.removeCallbacks(startProgressRunnable);
                                        handler.removeCallbacks(durationUpdater);
                                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
                                        showNetworkErrorDialog();
                                        DraraTixLog.e(errorMessage);
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                        errorMessage = "Malformed Error for Video Playback";
                                        DraraTixLog.e(errorMessage);
                                        DraraTixViewUtilities.showProblemToast(activity, "There was a problem with playing the specific video.");
                                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
                                        closeOffer();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                                        errorMessage = "Not Valid For Progressive Playback Error for Video Playback";
                                        DraraTixLog.e(errorMessage);
                                        DraraTixViewUtilities.showProblemToast(activity, "There was a problem with the video format.");
                                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
                                        closeOffer();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                        errorMessage = "Timed Out Error for Video Playback";
                                        DraraTixLog.e(errorMessage);
                                        DraraTixViewUtilities.showProblemToast(activity, "Opening the ad timed out.");
                                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
                                        closeOffer();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                        errorMessage = "Unsupported Error for Video Playback";
                                        DraraTixLog.e(errorMessage);
                                        DraraTixViewUtilities.showProblemToast(activity, "This type of video is not supported.");
                                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
                                        closeOffer();
                                        break;
                                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                    default:
                                        errorMessage = "The media has experienced an unspecified internal playback error.";
                                        DraraTixLog.e(errorMessage);
                                        handler.removeCallbacks(startProgressRunnable);
                                        handler.removeCallbacks(durationUpdater);
                                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, errorMessage, 4);
                                        showNetworkErrorDialog();
                                        break;
                                }
                        }
                    }
                    return true;
                }
            });
            video.requestFocus();
            videoView = video;

            Utils.assertRunningOnMainThread();
            // The close button routes to onBackPressed, so it follows the same exit-dialog rules
            // as the back key.
            videoController = new DraraTixVideoController(activity.getApplicationContext(), showCloseButton);
            if (showCloseButton) {
                videoController.setCloseButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            videoController.setVisibility(View.INVISIBLE);

            // If creating a new video controller, also create and add skip controller.
            Utils.assertRunningOnMainThread();
            container.addView(videoController, DraraTixVideoController.getVideoControllerLayout(activity));

            // Always created, but only added to the container and given listeners when the offset
            // is non-zero and below the cached duration; an offset of 5 with a duration of 30 is
            // skippable, while an offset of 0 or 30 is not.
            skipController = new DraraTixSkipController(activity, skipOffset);

            if (skipOffset != 0 && skipOffset < videoDuration) {
                skipController.setOnSkipOffsetReachedListener(new DraraTixSkipController.SkipOffsetReachedListener() {
                    @Override
                    public final void onSkipOffsetReached() {
                        Utils.assertRunningOnMainThread();
                        // The offset callback may arrive after releaseResources has cleared the
                        // video.
                        if (videoView == null) return;
                        skipController.setVisibility(View.VISIBLE);
                    }
                });
                skipController.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // A skip fires skip tracking and completes without resolving, so complete
                        // tracking is not sent.
                        fireTrackingUrls(vastTracking.skips);
                        skipped = true;
                        onVideoComplete(false);
                    }
                });
                Utils.assertRunningOnMainThread();
                container.addView(skipController, createSkipLayoutParams());
            }

            // Always created so other methods can change its visibility; the listener and layout
            // are added only when a click-through URL exists.
            learnMoreController = new DraraTixLearnMoreController(activity);
            if (clickThroughUrl != null) {
                learnMoreController.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Outside the browser, a click fires click tracking, opens the URL and
                        // pauses the video if a browser opens; a click while inBrowser is set only
                        // clears the flag.
                        if (!inBrowser) {
                            fireTrackingUrls(vastTracking.clickTrackings);

                            boolean browserOpening = OfferViewerActivity.handleUrl(
                                    true, clickThroughUrl, null, Uri.parse(clickThroughUrl), offer, activity, handler
                            );

                            if (browserOpening) {
                                onPause();
                            }
                        }

                        if (inBrowser) {
                            inBrowser = false;
                        }
                    }
                });
                Utils.assertRunningOnMainThread();
                container.addView(learnMoreController, createLearnMoreLayoutParams());
                learnMoreController.setVisibility(View.VISIBLE);
            }

            // Raises the overlays above the video in drawing order.
            videoView.bringToFront();
            videoController.bringToFront();
            skipController.bringToFront();
            learnMoreController.bringToFront();

            // Send creative view and impression tracking only once
            if (!creativeViewsSent) {
                creativeViewsSent = true;
                fireTrackingUrls(vastTracking.creativeViews);
                fireTrackingUrls(vastTracking.impressionTracker);
            }

            Utils.assertRunningOnMainThread();
            startProgressRunnable = new Runnable() {
                public final void run() {
                    if (videoView == null) {//If video view is null, we shouldn't be tracking
                        return;
                    }

                    // Integer percent of the cached duration; 15000 of 30000 gives 50. The else-if
                    // chain fires at most one event per tick, so a jump to 80% fires the midpoint
                    // now, the third quartile on the next tick and the first quartile on the one
                    // after.
                    int percentCompleted = (videoView.getCurrentPosition() * 100) / videoDuration;

                    if (midpointReached == false && percentCompleted >= 50) {
                        midpointReached = true;
                        fireTrackingUrls(vastTracking.midPoints);
                    } else if (thirdQuartileReached == false && percentCompleted >= 75) {
                        thirdQuartileReached = true;
                        fireTrackingUrls(vastTracking.thirdQuartiles);
                    } else if (firstQuartileReached == false && percentCompleted >= 25) {
                        firstQuartileReached = true;
                        fireTrackingUrls(vastTracking.firstQuartiles);
                    } else if (videoCompletedEvent == false && percentCompleted >= 90) {
                        // Sampled once: a draw that loses is not redrawn on later ticks.
                        videoCompletedEvent = true;
                        if (shouldTrackEvent()) {
                            // Reports the cached duration, not the position reached, together with
                            // the offer and viewing ids.
                            trackDuration(videoDuration, offerId, viewingId);
                        }
                    }

                    if (progressUpdating) {
                        // Reposts only while progressUpdating stays true, so cancelProgressUpdates
                        // ends the loop.
                        handler.postDelayed(startProgressRunnable, 200);
                    }
                }
            };

            Utils.assertRunningOnMainThread();
            durationUpdater = new Runnable() {
                @Override
                public final void run() {
                    // Remaining time is duration minus position; the skip widget is updated only
                    // after it has been added to the container.
                    videoController.updateDurationWidget(videoView.getDuration() - videoView.getCurrentPosition());
                    if (skipController.getParent() != null) {
                        skipController.updateDurationWidget(videoView.getCurrentPosition(), videoView.getDuration() - videoView.getCurrentPosition());
                    }
                    if (progressUpdating) {
                        handler.postDelayed(durationUpdater, 200);
                    }
                }
            };

            Utils.assertRunningOnMainThread();
            // Index 0 puts the video at the bottom of the container, under the WebView and
            // overlays.
            container.addView(videoView, 0, layoutParams);
        }
    }

    /**
     * Requests music-stream focus when playing and gives it up otherwise, through the shared
     * listener; no-op until audioManager is set.
     */
    private void setAudioFocus(boolean playAudio) {
        Utils.assertRunningOnMainThread();
        if (audioManager != null) {
            if (playAudio) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    // Shows or hides the video and skip controls together
    private void toggleVideoControls() {
        Utils.assertRunningOnMainThread();
        if (videoController.getVisibility() == View.INVISIBLE) {
            videoController.setVisibility(View.VISIBLE);
            skipController.setVisibility(View.VISIBLE);
            return;
        }
        videoController.setVisibility(View.INVISIBLE);
        skipController.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes the four keys that setupViews reads back when it restores from saved state.
     */
    @Override
    final void saveState(Bundle outState) {
        //Save the state of the user
        outState.putBoolean("payout_complete", payoutComplete);
        outState.putString("thank_you_url", thankYouUrl);
        // Save the recovery url so the offer can resume where it left off
        outState.putString("recovery_url", recoveryUrl);
        outState.putString("viewing_id", viewingId);
    }

    /**
     * Hides the overlays, removes the nav bar WebView without resuming, drops audio focus and
     * stops polling; complete tracking fires only when shouldResolve is true.
     */
    final void onVideoComplete(boolean shouldResolve) {
        Utils.assertRunningOnMainThread();
        cacheManager.resumeDiskIOExecutor();
        videoController.setVisibility(View.GONE);
        skipController.setVisibility(View.GONE);
        learnMoreController.setVisibility(View.GONE);

        // Close nav bar web view if open
        removeNewClosableWebViewAndResumeOffer(false);
        setAudioFocus(false);

        cancelProgressUpdates();

        if (shouldResolve) {
            fireTrackingUrls(vastTracking.completes);
        }

        Utils.assertRunningOnMainThread();
        // With a thank-you URL the page is shown, and if payout has still not completed 8 seconds
        // later, payoutComplete is set and the offer closes; without a URL a toast is shown and
        // the offer closes.
        if (thankYouUrl != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(thankYouUrl);
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!payoutComplete) {
                        payoutComplete = true;
                        closeOffer();
                    }
                }
            }, 8000); // close the offer if payout has not completed after 8 seconds
        } else if (!activity.isFinishing()) {
            DraraTixViewUtilities.showProblemToast(activity, "There was a problem with the network call.");
            DraraTixLog.d("Error with call to catalog frame for vast");
            closeOffer();
        }
        // Any open exit dialog is dismissed and the video hidden so only the WebView remains.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) videoView.setVisibility(View.GONE);
    }

    /**
     * Sends each URL in list order; a null list sends nothing.
     */
    private void fireTrackingUrls(List<String> urls) {
        Utils.assertRunningOnMainThread();
        if (urls == null) {
            return;
        }
        for (String url: urls) {
            sendTrackingUrl(url);
        }
    }

    final void sendTrackingUrl(final String url) {
        // Invalid URLs are dropped silently. Failures are only logged and responses are closed unread.
        if (!Utils.isValidUrl(url)) {
            return;
        }

        try {
            // The request is enqueued and returns at once; only an IllegalStateException thrown
            // while creating or enqueuing it is caught here.
            HttpRequest.createGet(url).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    DraraTixLog.d("Failed to hit tracking endpoint: " + url);
                }

                @Override
                public final void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (IllegalStateException e) {
            DraraTixLog.e("Error sending vast tracking for url " + url + " with error msg - " + e.getMessage());
        }
    }

    // Creates the duration tracking request once, then queues each duration on it
    private void trackDuration(int duration, String trackingOfferId, String trackingViewingId) {
        Utils.assertRunningOnMainThread();
        if (durationTrackingRequest == null) {
            durationTrackingRequest = new DurationTrackingRequest(trackingOfferId, trackingViewingId);
        }
        durationTrackingRequest.enqueue(Integer.toString(duration));
    }
}
