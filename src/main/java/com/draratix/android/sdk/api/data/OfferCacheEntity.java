package com.draratix.android.sdk.api.data;

/**
 * What the cache holds for an offer's VAST video. Durations and the skip offset are in
 * milliseconds.
 */
public class OfferCacheEntity {
    public VastVideoTracking vastVideoTracking;
    public int skipOffset, videoDuration;
    public String clickThroughUrl, assetKey;
}
