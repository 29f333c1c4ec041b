/*
 * Builds the factory used for fullscreen shows. The feature flag is read on every create() call
 * rather than once, so each show sees the current session setting. When enabled, the recoverer
 * receives all repositories plus the per-show arguments.
 */
package com.unity3d.ads.adplayer

import android.content.Context
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * Creates a [DisplayRecovererFactory] whose recoverers are only created and started when the
 * fullscreen display recovery feature flag is enabled.
 */
internal fun displayRecovererFactory(
    sessionRepository: SessionRepository,
    focusRepository: FocusRepository,
    sendDiagnosticEvent: SendDiagnosticEvent,
    context: Context,
    orientationRepository: OrientationRepository
): DisplayRecovererFactory = DisplayRecovererFactory { opportunityId, adObject, showOptions, scope ->
    if (sessionRepository.featureFlags.recoverFullscreenDisplayEnabled) {
        // start(scope) runs before the recoverer is returned, so callers get an already running
        // instance bound to the show's scope.
        DisplayRecoverer(
            opportunityId = opportunityId,
            adObject = adObject,
            sessionRepository = sessionRepository,
            focusRepository = focusRepository,
            context = context,
            orientationRepository = orientationRepository,
            sendDiagnosticEvent = sendDiagnosticEvent,
            showOptions = showOptions,
        ).also { it.start(scope) }
    } else {
        // Disabled recovery creates and starts nothing.
        null
    }
}
