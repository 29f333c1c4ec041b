/*
 * Robolectric tests for the skip and learn-more controls of the offer video, using OfferScreen
 * with its local server. Each test sets fields on the screen's entity before start, so the offer
 * carries them from the beginning.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoControlsTest {
    private OfferScreen screen;

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void skipAppearsAtTheOffsetAndEndsTheVideoWithoutCompleteTrackers() throws Exception {
        screen = new OfferScreen("skip-1");
        screen.entity.skipOffset = 3000;
        screen.start().play(10000);
        // 2000 is before the 3000 skip offset and 3200 is after it, so the control should flip
        // from invisible to visible between these two steps.
        screen.playTo(2000);
        assertEquals(View.INVISIBLE, screen.controller.skipController.getVisibility());
        screen.playTo(3200);
        assertEquals(View.VISIBLE, screen.controller.skipController.getVisibility());

        screen.controller.skipController.performClick();
        screen.server.await("GET /track/skip");
        assertTrue(screen.controller.skipped);
        assertEquals(screen.controller.thankYouUrl, screen.loadedUrl(screen.controller.webView));
        OfferScreen.idle(8000);
        screen.server.await("GET /track/close");
        // Checked only after the close hit has arrived, with hits() giving a copy of every request
        // recorded so far.
        assertFalse(screen.server.hits().contains("GET /track/complete"));
    }

    @Test
    public void learnMoreFiresClickTrackersOpensTheClickThroughAndPauses() throws Exception {
        screen = new OfferScreen("learn-1");
        screen.entity.clickThroughUrl = "https://example.com/product";
        screen.start().play(10000);

        screen.controller.learnMoreController.performClick();
        screen.server.await("GET /track/click");
        // The click-through leaves the app as an ACTION_VIEW intent, which Robolectric records as
        // the activity's next started activity.
        Intent opened = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/product", opened.getDataString());
        assertFalse(screen.controller.videoView.isPlaying());
    }
}
