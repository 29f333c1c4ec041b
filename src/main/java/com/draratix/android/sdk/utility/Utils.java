/*
 * Static helpers used across the SDK. The thread checks compare the calling thread's Looper with
 * the main Looper. The orientation helper combines the display rotation with the configuration's
 * orientation to pick an ActivityInfo constant. The remaining helpers build a network error
 * message from the app label, parse JSON, and check URLs through OkHttp's HttpUrl. The only shared
 * state is trackingProbability, which is package-private and read through its getter.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;

public final class Utils {
    /**
     * The global sampling probability for tracking events. Negative while unset.
     */
    static float trackingProbability = -1.0F;

    /**
     * Private so the class cannot be instantiated; it holds only static members.
     */
    private Utils() {
    }

    public static void assertRunningOnMainThread() {
        // A thread without a Looper gets null here, which never equals the main Looper, so a plain
        // background thread fails this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This must run on the main thread.");
        }
    }

    public static void assertNotRunningOnMainThread() {
        // Likewise, a thread without a Looper passes this check, because null is not the main
        // Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This must not run on the main thread.");
        }
    }

    public static float getTrackingProbability() {
        return trackingProbability;
    }

    /**
     * Returns the ActivityInfo.SCREEN_ORIENTATION_* value of the current rotation, e.g. 9 for
     * reverse portrait.
     */
    public static int getCurrentScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotations 180 and 270 select the reversed variant. For example, a portrait configuration
        // at ROTATION_180 gives REVERSE_PORTRAIT, and a landscape one at ROTATION_270 gives
        // REVERSE_LANDSCAPE.
        boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        // Any configuration orientation other than portrait, including undefined, falls through to
        // the landscape constants.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static String getActivityNetworkErrorMsg(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                + " could not reach the network. Please check your connection and try again.";
    }

    public static JSONObject decodeToObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static boolean isValidUrl(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }
}
