/*
 * Tests for the duration POST, which is sent once playback passes 90 percent of the duration, and
 * for the order in which its sampling probability is chosen. Utils.trackingProbability is set by
 * reflection and reset to -1 afterwards. The second test drives the progress runnable by hand with
 * a fixed Random, so each tick shows which probability was compared.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratix.android.sdk.utility.Utils;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationTrackingTest {
    private OfferScreen screen;

    @After
    public void tearDown() throws Exception {
        // Resets the global value to unset (-1) before stopping the server, so the next test
        // starts clean.
        globalProbability(-1.0F);
        screen.stop();
    }

    @Test
    public void theDurationIsPostedOnceNinetyPercentIsPlayed() throws Exception {
        // A probability of 1 makes the draw always pass.
        globalProbability(1.0F);
        screen = new OfferScreen("duration-1").start();
        screen.play(10000);
        // 2600, 5000 and 7600 pass the quartile marks; 8900 is 89 percent of 10000, still below
        // the threshold.
        for (int position : new int[] {2600, 5000, 7600, 8900}) {
            screen.playTo(position);
        }
        assertTrue(screen.controller.videoCompletedEvent == false);
        // 9100 is 91 percent of 10000, which crosses the threshold and triggers the POST.
        screen.playTo(9100);
        String post = screen.server.await("POST /duration_tracking");
        // The body carries the player's duration of 10000 and the controller's viewing id.
        assertTrue(post.contains("\"duration\":\"10000\""));
        assertTrue(post.contains("\"viewing_id\":\"" + screen.controller.viewingId + "\""));
    }

    @Test
    public void theGlobalProbabilityComesFirstThenTheOffersThenTwentyPercent() throws Exception {
        screen = new OfferScreen("duration-2");
        screen.offer.trackingProbability = 0.2F;
        screen.start().play(10000);
        DraraTixVastViewController controller = screen.controller;
        // Stops the scheduled ticks so that only the manual runs below happen.
        controller.cancelProgressUpdates();
        // The quartile flags are preset, and the position is 9500, which is 95 percent, so every
        // tick is past the duration threshold.
        controller.midpointReached = controller.thirdQuartileReached = controller.firstQuartileReached = true;
        controller.videoView.seekTo(9500);
        // Every draw returns 0.2, so each tick's outcome shows only which probability was
        // consulted.
        controller.random = new Random() {
            @Override
            public float nextFloat() {
                return 0.2F;
            }
        };
        // The global value is unset, so the offer's 0.2 is used, and the draw does not pass.
        assertEquals("false", tick(controller));
        // With the controller's value also unset, the tick posts.
        controller.trackingProbability = -1.0F;
        assertEquals("true", tick(controller));
        // A set global value overrides the others: 0.1 loses against a draw of 0.2.
        globalProbability(0.1F);
        assertEquals("false", tick(controller));
        globalProbability(0.5F);
        // This run does not reset the state left by the lost draw, so even at 0.5 no request
        // appears.
        controller.startProgressRunnable.run();
        assertEquals("a lost draw is not redrawn on the next tick", null, controller.durationTrackingRequest);
    }

    private static String tick(DraraTixVastViewController controller) {
        // Clears what an earlier tick set, so each call makes a fresh decision.
        controller.videoCompletedEvent = false;
        controller.durationTrackingRequest = null;
        controller.startProgressRunnable.run();
        return String.valueOf(controller.durationTrackingRequest != null);
    }

    private static void globalProbability(float probability) throws Exception {
        // The field is package-private in another package, so reflection with setAccessible is
        // needed; the null target is used because the field is static.
        Field field = Utils.class.getDeclaredField("trackingProbability");
        field.setAccessible(true);
        field.setFloat(null, probability);
    }
}
