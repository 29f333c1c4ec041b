package com.draratix.android.sdk.api.data;

import java.util.List;

/**
 * The tracking URLs of a VAST video, one list for each event.
 */
public class VastVideoTracking {
    public List<String> starts, creativeViews, impressionTracker, firstQuartiles, midPoints,
            thirdQuartiles, completes, skips, closes, clickTrackings;
}
