/*
 * Thin wrappers over android.util.Log that write every message under the single tag DraraTix.
 */
package com.draratix.android.sdk.utility;

import android.util.Log;

public final class DraraTixLog {
    public static final int ERROR = Log.ERROR;
    private static final String TAG = "DraraTix";

    private DraraTixLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        // The throwable's stack trace is logged along with the message.
        Log.e(TAG, message, throwable);
    }
}
