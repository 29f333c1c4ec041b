/*
 * Lets a caller obtain an optional recoverer per fullscreen show, with null meaning no recovery
 * for that show.
 */
package com.unity3d.ads.adplayer

import com.unity3d.ads.core.data.model.AdObject
import kotlinx.coroutines.CoroutineScope

/**
 * Factory that creates a [DisplayRecoverer] for a given fullscreen ad show. Returns null when
 * fullscreen display recovery is disabled.
 */
internal fun interface DisplayRecovererFactory {
    /**
     * The returned recoverer is tied to the given opportunityId and scope.
     */
    fun create(
        opportunityId: String,
        adObject: AdObject?,
        showOptions: AndroidShowOptions,
        scope: CoroutineScope
    ): DisplayRecoverer?
}
