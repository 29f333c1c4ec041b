/*
 * Robolectric tests that drive an offer video through the OfferScreen helper and check what
 * playback leads to: tracking hits recorded by its local server, the player request, the page in
 * the web view and the activity result. Each test starts its own screen and calls play(10000)
 * before stepping the position or calling controller members directly, and tearDown stops that
 * screen after every test.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.draratix.android.sdk.utility.HttpRequest;

import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayOfferTest {
    private OfferScreen screen;

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void playsToTheEndShowsTheThankYouPageAndClosesWithTheViewingId() throws Exception {
        screen = new OfferScreen("offer-1").start();
        screen.play(10000);
        // Positions 2600, 5000 and 7600 pass a quarter, a half and three quarters of 10000, so
        // each step should fire one quartile tracker.
        screen.playTo(2600);
        screen.playTo(5000);
        screen.playTo(7600);
        screen.complete();

        // await matches by prefix over all recorded hits, so these trackers may arrive in any
        // order.
        for (String event : new String[] {"start", "creativeView", "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            screen.server.await("GET /track/" + event);
        }
        String viewingId = screen.controller.viewingId;
        assertTrue(screen.server.await("POST /catalog_frame").contains("\"offer_id\":\"offer-1\""));
        // The server builds the thank-you address as its url plus /thank_you/ plus the viewingId
        // it returned, such as offer-1-viewing-N, so equality shows the page came from the player
        // response.
        assertEquals(screen.server.url() + "/thank_you/" + viewingId, screen.loadedUrl(screen.controller.webView));

        OfferScreen.idle(8000);
        assertTrue(screen.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
        assertEquals(viewingId, shadowOf(screen.activity).getResultIntent().getStringExtra("draratix_viewing_id_key"));
        screen.server.await("GET /track/close");

        // Reads the private static OkHttp client by reflection (get(null) works because the field
        // is static), then polls every 50 ms until every pooled connection is idle, failing on the
        // hundredth try after about five seconds.
        Field client = HttpRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        for (int i = 0; pool.idleConnectionCount() < pool.connectionCount(); i++) {
            assertTrue("tracking responses release their connections", i < 100);
            Thread.sleep(50);
        }
    }

    @Test
    public void aLatePositionFiresMidpointThenThirdQuartileThenFirstQuartileOnePerTick() throws Exception {
        screen = new OfferScreen("offer-2").start();
        screen.play(10000);
        DraraTixVastViewController controller = screen.controller;
        // Stops the scheduled updates so that each run() below is exactly one progress tick.
        controller.cancelProgressUpdates();
        // 8000 of 10000 passes all three marks at once.
        controller.videoView.seekTo(8000);
        controller.startProgressRunnable.run();
        assertEquals("true false false", controller.midpointReached + " " + controller.thirdQuartileReached + " " + controller.firstQuartileReached);
        controller.startProgressRunnable.run();
        assertEquals("true true false", controller.midpointReached + " " + controller.thirdQuartileReached + " " + controller.firstQuartileReached);
        controller.startProgressRunnable.run();
        assertTrue(controller.firstQuartileReached);
    }

    @Test
    public void payoutWithSuccessFalseLeavesTheVideoPlaying() throws Exception {
        screen = new OfferScreen("offer-3").start();
        screen.play(10000);
        assertTrue(screen.command("pepmraid:payout?success=false"));
        assertFalse(screen.controller.payoutComplete);
        assertTrue(screen.controller.videoView.isPlaying());
        assertNull(screen.loadedUrl(screen.controller.webView));
    }
}
