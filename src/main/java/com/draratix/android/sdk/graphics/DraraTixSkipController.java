/*
 * Driven by updateDurationWidget with the playback position; after the offset passes it shows
 * "Skip" in white and notifies the listener a single time.
 */
package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Counts down to the skip offset, then turns into the skip button.
 */
public class DraraTixSkipController extends TextView {
    public interface SkipOffsetReachedListener {
        void onSkipOffsetReached();
    }

    private final int skipOffset;
    /**
     * Until setDuration is called, only the skip offset limits when skipping opens.
     */
    private int duration = Integer.MAX_VALUE;
    private boolean offsetReached;
    private SkipOffsetReachedListener listener;

    public DraraTixSkipController(Activity activity, int skipOffset) {
        super(activity);
        this.skipOffset = skipOffset;
        int padding = DraraTixViewUtilities.convertDpToPixel(10, activity);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setTextColor(Color.LTGRAY);
    }

    public void setOnSkipOffsetReachedListener(SkipOffsetReachedListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void updateDurationWidget(int position, int remaining) {
        // A video shorter than the offset can be skipped at its end: offset 8000 and duration 6000
        // give 6000.
        int skipAt = Math.min(skipOffset, duration);
        if (position < skipAt) {
            // Seconds round up: with skipAt 5000 and position 1200, (3800 + 999) / 1000 = 4.
            setText("Skip in " + (skipAt - position + 999) / 1000);
            return;
        }
        setText("Skip");
        setTextColor(Color.WHITE);
        // The flag keeps the listener from firing again on every later update.
        if (!offsetReached) {
            offsetReached = true;
            if (listener != null) {
                listener.onSkipOffsetReached();
            }
        }
    }
}
