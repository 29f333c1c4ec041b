/*
 * Tests for the URLs the web view client intercepts. A pepmraid open puts a page above the video
 * and pauses it, and back or a store link pops the page. closeEndCard and payout are covered too.
 * market links start another activity, while ordinary https links are left to the web view. The
 * last test checks that the page can set the recovery URL through the JavaScript interface.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.draratix.android.sdk.utility.OfferJSInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {
    private OfferScreen screen;

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void openPutsAPageOnTopAndBackOrAStoreLinkRemovesItAndResumesTheVideo() throws Exception {
        screen = new OfferScreen("page-1").start();
        screen.play(10000);
        // The url parameter is decoded, with %3F becoming ? and %3D becoming =, which gives
        // page?a=1.
        assertTrue(screen.command("pepmraid://open?url=https%3A%2F%2Fexample.com%2Fpage%3Fa%3D1"));
        WebView page = screen.controller.backStackView.findViewById(OfferViewerActivity.PRIMARY_LOADED_WEBVIEW);
        assertEquals("https://example.com/page?a=1", screen.loadedUrl(page));
        // The video stays paused while the page is on top.
        assertFalse(screen.controller.videoView.isPlaying());
        screen.activity.onBackPressed();
        assertNull(screen.controller.backStackView);
        assertTrue(screen.controller.videoView.isPlaying());

        screen.command("pepmraid://open?url=https%3A%2F%2Fexample.com%2Fpage");
        // A Play Store link pops the page and resumes the video.
        assertTrue(screen.command("https://play.google.com/store/apps/details?id=com.example"));
        assertNull(screen.controller.backStackView);
        assertTrue(screen.controller.videoView.isPlaying());

        assertTrue(screen.command("market://details?id=com.example"));
        // The market scheme is handed to another activity through an intent with the same data.
        assertEquals("market://details?id=com.example", shadowOf(screen.activity).getNextStartedActivity().getDataString());
        // An ordinary https URL returns false, so the web view loads it itself.
        assertFalse(screen.command("https://example.com/next"));
    }

    @Test
    public void closeEndCardRemovesThePageOnTopAndPayoutShowsTheThankYouPageThenBackClosesPaid() throws Exception {
        screen = new OfferScreen("page-2").start();
        screen.play(10000);
        screen.command("pepmraid://open?url=https%3A%2F%2Fexample.com%2Fpage");
        // closeEndCard pops the page but leaves the video paused.
        assertTrue(screen.command("pepmraid:closeEndCard"));
        assertNull(screen.controller.backStackView);
        assertFalse(screen.controller.videoView.isPlaying());

        // A successful payout requests the complete tracking URL and loads the thank-you page;
        // back then finishes with RESULT_OK.
        assertTrue(screen.command("pepmraid:payout?success=true&engagementCompleteUrl=https%3A%2F%2Fexample.com%2Fthanks"));
        screen.server.await("GET /track/complete");
        assertEquals("https://example.com/thanks", screen.loadedUrl(screen.controller.webView));
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
    }

    @Test
    public void closeEndCardAfterTheVideoWithoutAThankYouPageCloses() throws Exception {
        screen = new OfferScreen("page-3");
        // Port 1 refuses connections, so no catalog page loads; with videoFinished set,
        // closeEndCard ends the activity as cancelled.
        screen.offer.catalogFrameUrl = "http://localhost:1/catalog_frame";
        screen.start().play(10000);
        screen.controller.videoFinished = true;
        screen.command("pepmraid:closeEndCard");
        assertTrue(screen.activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.activity).getResultCode());
    }

    @Test
    public void thePageSetsTheRecoveryUrlThroughTheJavascriptInterface() throws Exception {
        screen = new OfferScreen("page-4").start();
        WebView webView = screen.controller.webView;
        // Navigating to an ordinary page makes the client inject script that calls setRecoveryUrl.
        screen.command("https://example.com/next");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("AndroidOfferViewerJavascriptInterface.setRecoveryUrl(url)"));
        ((OfferJSInterface) shadowOf(webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface"))
                .setRecoveryUrl("https://example.com/recover");
        // Runs pending main-looper tasks before the field is read.
        OfferScreen.idle(0);
        assertEquals("https://example.com/recover", screen.controller.recoveryUrl);
    }
}
