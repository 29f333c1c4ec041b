/*
 * Small view helpers: a dp-to-pixel conversion and a long toast.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class DraraTixViewUtilities {
    private DraraTixViewUtilities() {
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and at 2.75 gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showProblemToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
