/*
 * Tests that pausing and resuming the activity, audio focus changes, and recreating the activity
 * keep the playback state. The first test checks that resume seeks back to the saved position
 * without a second start hit or a second progress loop. The second checks that a recreated screen
 * loads the recovery URL after payout and finishes when there was no payout.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private OfferScreen screen;

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void pauseAndResumeKeepThePositionAndAudioFocusPausesAndRestarts() throws Exception {
        screen = new OfferScreen("life-1").start();
        OfferScreen.Player player = screen.play(10000);
        screen.playTo(4000);
        screen.activityController.pause();
        assertFalse(screen.controller.videoView.isPlaying());
        // Moving to 0 while paused lets the assertion after resume prove that 4000 was restored.
        screen.controller.videoView.seekTo(0);
        screen.activityController.resume();
        assertTrue(screen.controller.videoView.isPlaying());
        assertEquals(4000, screen.controller.videoView.getCurrentPosition());

        // The seek done in resumeVideo completes: no second start hit and no second progress loop.
        player.seekListener.onSeekComplete(player);
        screen.playTo(8000);
        assertEquals("true false", screen.controller.midpointReached + " " + screen.controller.thirdQuartileReached);
        // Gives the tracking requests time to reach the server before the start hits are counted.
        Thread.sleep(500);
        assertEquals(1, screen.server.hits().stream().filter("GET /track/start"::equals).count());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest();
        // The controller requested AUDIOFOCUS_GAIN, and its recorded listener is then fed a loss
        // and a gain.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(screen.controller.videoView.isPlaying());
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(screen.controller.videoView.isPlaying());
    }

    @Test
    public void aRecreatedScreenShowsTheRecoveryPageAfterPayoutAndClosesBeforeIt() throws Exception {
        screen = new OfferScreen("life-2").start();
        screen.play(10000);
        screen.command("pepmraid:payout?engagementCompleteUrl=https%3A%2F%2Fexample.com%2Fthanks");
        assertFalse(screen.activity.isFinishing());
        // Set directly before recreate; the restored controller must load this URL and keep
        // payoutComplete.
        screen.controller.recoveryUrl = "https://example.com/recover";
        screen.activityController.recreate();
        // recreate builds a new activity instance, so the controller is fetched again from it.
        DraraTixVastViewController restored = screen.activityController.get().controller;
        assertEquals("https://example.com/recover", screen.loadedUrl(restored.webView));
        assertTrue(restored.payoutComplete);
        screen.stop();

        screen = new OfferScreen("life-3").start();
        screen.play(10000);
        // Without a payout, a recreated screen finishes.
        screen.activityController.recreate();
        assertTrue(screen.activityController.get().isFinishing());
    }
}
