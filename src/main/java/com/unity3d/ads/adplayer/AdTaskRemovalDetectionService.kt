/*
 * Watches whether the host app's task is removed while an ad shows. start() launches the service,
 * onStartCommand() clears the shared flag, onTaskRemoved() sets it and stops the service, and
 * consumeTaskRemoved() reads it once. Callers are expected to start the service before the show
 * and consume the flag afterwards.
 */
package com.unity3d.ads.adplayer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A tiny [Service] whose only job is to detect when the host app's task has been removed
 * from the recent-tasks drawer while an ad is on screen.
 *
 * ## How it works
 * Removing the app's task triggers [Service.onTaskRemoved] in any running service belonging
 * to that app. When it fires we set a process-wide flag, which can later be read and cleared
 * with [consumeTaskRemoved].
 */
class AdTaskRemovalDetectionService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clears any removal left over from an earlier show, so each start begins with false.
        arm()
        // Non-sticky: the service exists only to capture the onTaskRemoved() callback.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        markTaskRemoved()
        // The flag is already recorded, so the service has no further purpose once the task is
        // gone.
        stopSelf()
    }

    companion object {
        // Process-wide flag set when the host app's task is removed; reset by arm() and
        // read-and-cleared by consumeTaskRemoved().
        private val taskRemovedDuringShow = AtomicBoolean(false)

        fun arm() {
            taskRemovedDuringShow.set(false)
        }

        fun markTaskRemoved() {
            taskRemovedDuringShow.set(true)
        }

        /**
         * Reading and clearing happen atomically, so one removal is reported to at most one
         * caller.
         */
        fun consumeTaskRemoved(): Boolean = taskRemovedDuringShow.getAndSet(false)

        fun start(context: Context) {
            // Any exception from startService or stopService is discarded, so a failed start only
            // means no removal gets detected.
            runCatching {
                context.startService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }

        fun stop(context: Context) {
            runCatching {
                context.stopService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }
    }
}
