/*
 * Keeps in memory the cached offer entries, viewing ids and the keys of partly written videos, and
 * locates each video file on disk. Deleting files runs on a single disk IO thread, which
 * pauseAndRetrieveAssetFilePath halts before it answers with a path. Queued deletions then wait
 * until resumeDiskIOExecutor is called, so callers must pair the two. Answers reach the listener
 * on the main thread through mainHandler.
 */
package com.draratix.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the cached offers and their video files, which lie in the app's cache directory under
 * draratix_videos/<asset key>.
 */
public class CacheManager {
    public interface RetrieveAssetFileListener {
        void onResult(String assetFilePath);
    }

    private static CacheManager instance;

    private final Context context;
    private final Map<String, OfferCacheEntity> offerCacheMap = new ConcurrentHashMap<>();
    private final Map<String, String> offerViewingIds = new ConcurrentHashMap<>();
    /**
     * Keys marked by setAssetIncomplete; a key here makes the asset count as missing even when its
     * file exists.
     */
    private final Set<String> incompleteAssets = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * One thread, so deletions run one at a time in the order they were queued.
     */
    private final BaseThreadPoolExecutor diskIOExecutor = BaseThreadPoolExecutor.newFixedThreadPool("disk_io_thread", 1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CacheManager(Context context) {
        this.context = context;
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public static File getAssetFile(Context context, String assetKey) {
        return new File(new File(context.getCacheDir(), "draratix_videos"), assetKey);
    }

    public Map<String, OfferCacheEntity> getOfferCacheMap() {
        return offerCacheMap;
    }

    public void updateOfferViewingId(String offerId, String viewingId) {
        offerViewingIds.put(offerId, viewingId);
    }

    /**
     * Pauses disk IO while the video plays and answers with the video file's path, or null when
     * it is missing or incomplete, on the main thread.
     */
    public void pauseAndRetrieveAssetFilePath(String assetKey, final RetrieveAssetFileListener listener, Context context) {
        // The pause only stops tasks from starting; a deletion already running still finishes.
        diskIOExecutor.pause();
        File file = getAssetFile(context, assetKey);
        // The path is worked out on the calling thread; only the listener call is posted.
        final String path = !incompleteAssets.contains(assetKey) && file.isFile() ? file.getAbsolutePath() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(path);
            }
        });
    }

    public void setAssetIncomplete(String assetKey) {
        incompleteAssets.add(assetKey);
    }

    public void removeAssetFromDisk(final String assetKey) {
        diskIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // delete returns false both when no file exists and when removal fails; either
                // case is only logged.
                if (!getAssetFile(context, assetKey).delete()) {
                    DraraTixLog.d("No video file to remove for " + assetKey);
                }
            }
        });
    }

    public void resumeDiskIOExecutor() {
        diskIOExecutor.resume();
    }

    public boolean isOnCellularData() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when there is no active network.
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
