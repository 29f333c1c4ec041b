/*
 * Tests for the error paths of OfferViewerActivity. They cover a missing offer, cache entry or
 * video file at launch; MediaPlayer errors fed straight to the video view's error listener; a dead
 * media server on Wi-Fi versus cellular data; and an unreachable player request. Each case checks
 * for the client-error POST, any toast or dialog shown, and whether the activity finishes.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {
    private OfferScreen screen;

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void missingOfferCacheEntryOrVideoFileSendsAClientErrorAndCloses() throws Exception {
        screen = new OfferScreen("error-1");
        // With neither an offer nor a cache entry, the error names the offer itself.
        screen.offer = null;
        screen.entity = null;
        // launch rather than start, so no video file is written.
        screen.launch();
        assertTrue(screen.server.await("POST /client_errors").contains("Offer is null"));
        assertTrue(screen.activity.isFinishing());
        screen.stop();

        screen = new OfferScreen("error-2");
        // With an offer but no cache entry, the error reports an invalid offer state.
        screen.entity = null;
        screen.launch();
        assertTrue(screen.server.await("POST /client_errors").contains("Offer state is not valid"));
        assertTrue(screen.activity.isFinishing());
        screen.stop();

        // The entry is cached but no file is written, so the missing video is reported, and the
        // close tracking URL is still requested.
        screen = new OfferScreen("error-3").launch();
        assertTrue(screen.server.await("POST /client_errors").contains("Video does not exist"));
        assertTrue(screen.activity.isFinishing());
        screen.server.await("GET /track/close");
    }

    @Test
    public void mediaErrorsShowAToastOrTheNetworkDialogSendAClientErrorAndClose() throws Exception {
        screen = new OfferScreen("error-4").start();
        screen.play(10000);
        // A MALFORMED extra shows a toast and closes.
        error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        assertEquals("There was a problem with playing the specific video.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.server.await("POST /client_errors").contains("Malformed Error"));
        assertTrue(screen.activity.isFinishing());
        screen.stop();

        screen = new OfferScreen("error-5").start();
        screen.play(10000);
        // An IO extra shows the network dialog instead, and its negative button closes the
        // activity.
        error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(screen.server.await("POST /client_errors").contains("IO Error"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        OfferScreen.idle(0);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void aDeadMediaServerRestartsTheVideoOnWifiAndEndsInTheDialogOnCellularData() throws Exception {
        screen = new OfferScreen("error-6").start();
        screen.play(10000);
        String path = shadowOf(screen.controller.videoView).getVideoPath();
        // On Wi-Fi, a dead media server reloads the same video path, leaving the activity open
        // with no dialog.
        network(ConnectivityManager.TYPE_WIFI);
        error(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(path, shadowOf(screen.controller.videoView).getVideoPath());
        assertFalse(screen.activity.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The same error on mobile data is reported and ends in the dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        error(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(screen.server.await("POST /client_errors").contains("died on cellular data"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutTheNetworkThePlayerRequestFailsAndTheEndShowsAToastAndCloses() throws Exception {
        screen = new OfferScreen("error-7");
        // Port 1 on localhost refuses connections, so the player request fails; at the end of the
        // video this shows up as a toast and a close.
        screen.offer.catalogFrameUrl = "http://localhost:1/catalog_frame";
        screen.start().play(10000);
        screen.complete();
        assertEquals("There was a problem with the network call.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.activity.isFinishing());
    }

    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected, available NetworkInfo of the given type with subtype 0 as the
        // active network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void error(int what, int extra) {
        // The MediaPlayer argument is null, so these paths run without any player object.
        shadowOf(screen.controller.videoView).getOnErrorListener().onError(null, what, extra);
    }
}
