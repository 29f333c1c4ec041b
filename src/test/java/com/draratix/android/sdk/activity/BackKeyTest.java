/*
 * Robolectric tests of how the back key and the video bar's close button lead to the cancellation
 * dialog and to closing OfferViewerActivity. Each test builds an OfferScreen whose offer carries
 * dialog texts, plays a 10-second video, and inspects the dialog through ShadowAlertDialog. The
 * last test fixes the order in which back unwinds: full-screen custom view, then the opened page,
 * then the dialog, and after completion an immediate close.
 */
package com.draratix.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    private OfferScreen screen;

    @After
    public void tearDown() {
        // Stops the test ad server of the last screen; tests that create two screens stop the
        // first one themselves.
        screen.stop();
    }

    @Test
    public void backAndCloseButtonAskToExitContinueStaysExitCloses() throws Exception {
        screen = new OfferScreen("back-1").start();
        screen.play(10000);
        screen.activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the video? You will lose your reward.", shadowOf(dialog).getMessage());
        // The positive button is the continue choice: the dialog goes away and the activity stays
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the main-looper tasks posted by the click before the asserts read the
        // state.
        OfferScreen.idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(screen.activity.isFinishing());

        ViewGroup bar = screen.controller.videoController;
        // Clicks every Button in the video bar; this opens the same exit dialog that back does.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof Button) {
                bar.getChildAt(i).performClick();
            }
        }
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button exits: the activity finishes with RESULT_CANCELED and the close
        // tracking URL is requested.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        OfferScreen.idle(0);
        assertTrue(screen.activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.activity).getResultCode());
        screen.server.await("GET /track/close");
    }

    @Test
    public void withoutDialogTextsBackClosesAtOnceAndWithoutCloseButtonBackDoesNothing() throws Exception {
        screen = new OfferScreen("back-2");
        // Without an exit text, no dialog appears and back closes the activity at once.
        screen.offer.cancellationDialog.exitText = null;
        screen.start().play(10000);
        screen.activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(screen.activity.isFinishing());
        // Stopped here because the next screen replaces the field, and tearDown only stops the
        // last screen.
        screen.stop();

        screen = new OfferScreen("back-3");
        // Without a close button, back is ignored during playback: no dialog appears and the
        // activity does not finish.
        screen.offer.showCloseButton = false;
        screen.start().play(10000);
        screen.activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void backGoesToTheCustomViewThenTheBackStackThenTheDialogAndClosesAfterTheVideo() throws Exception {
        screen = new OfferScreen("back-4").start();
        screen.play(10000);
        WebChromeClient chrome = shadowOf(screen.controller.webView).getWebChromeClient();
        View fullScreen = new View(screen.activity);
        // Simulates the page going full screen, so the first back has a custom view to remove.
        chrome.onShowCustomView(fullScreen, () -> { });
        // Puts a page on the back stack as well, so two layers sit above the video.
        screen.command("pepmraid://open?url=https%3A%2F%2Fexample.com%2Fpage");

        // The first back removes only the custom view; the page stays visible.
        screen.activity.onBackPressed();
        assertNull(fullScreen.getParent());
        assertEquals(View.VISIBLE, screen.controller.backStackView.getVisibility());
        // The second back pops the page without asking to exit yet.
        screen.activity.onBackPressed();
        assertNull(screen.controller.backStackView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        screen.activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Once the video has completed, back finishes without any dialog.
        screen.complete();
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }
}
