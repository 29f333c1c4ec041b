/*
 * Builds a bar with the remaining seconds on the left, a horizontal progress bar filling the space
 * beside them and an optional close button on the right. getVideoControllerLayout pins it 48 dp
 * high to the parent's bottom. setDuration sets the bar's maximum, which updateDurationWidget then
 * uses to turn the remaining time into progress, so it must come first.
 */
package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * The bar under the video: remaining seconds, progress and, when the offer allows it, a close
 * button.
 */
public class DraraTixVideoController extends RelativeLayout {
    private final ProgressBar progressBar;
    private final TextView remainingText;
    private Button closeButton;

    public DraraTixVideoController(Context context, boolean showCloseButton) {
        super(context);
        // Generated ids let the RelativeLayout rules below refer to sibling views.
        setId(View.generateViewId());
        setBackgroundColor(Color.argb(160, 0, 0, 0));

        remainingText = new TextView(context);
        remainingText.setId(View.generateViewId());
        remainingText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(remainingText, textParams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.RIGHT_OF, remainingText.getId());
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);

        if (showCloseButton) {
            closeButton = new Button(context);
            closeButton.setId(View.generateViewId());
            closeButton.setText("Close");
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(closeButton, closeParams);
            // Without a close button the bar has no LEFT_OF rule and stretches to the right edge.
            barParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
        }
        addView(progressBar, barParams);
    }

    public static RelativeLayout.LayoutParams getVideoControllerLayout(Activity activity) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DraraTixViewUtilities.convertDpToPixel(48, activity));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    public void setCloseButtonOnClickListener(View.OnClickListener listener) {
        // Only valid when the controller was built with showCloseButton true; otherwise
        // closeButton is null.
        closeButton.setOnClickListener(listener);
    }

    public void setDuration(int duration) {
        progressBar.setMax(duration);
    }

    public void updateDurationWidget(int remaining) {
        // Progress is the elapsed part: duration 30000 with 12400 left gives 17600.
        progressBar.setProgress(progressBar.getMax() - remaining);
        // Seconds round up, so 12400 gives 13; Math.max turns the negative results, which come
        // from remaining of -1999 or less, into 0.
        remainingText.setText(String.valueOf(Math.max(0, (remaining + 999) / 1000)));
    }
}
