/*
 * A plain button labelled "Learn more"; it adds no behaviour of its own to Button.
 */
package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.widget.Button;

public class DraraTixLearnMoreController extends Button {
    public DraraTixLearnMoreController(Activity activity) {
        super(activity);
        setText("Learn more");
    }
}
