package com.draratix.android.sdk.utility;

/**
 * Error types sent with client errors to the ad server.
 */
public enum DraraTixErrorType {
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeVastPlayerError
}
