/*
 * Robolectric test of the task-removal flag kept by the Kotlin companion of
 * AdTaskRemovalDetectionService: start launches the service, a fresh start clears the flag,
 * onTaskRemoved sets it and stops the service, and consumeTaskRemoved reads it and clears it.
 */
package com.unity3d.ads.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AdTaskRemovalDetectionServiceTest {
    @Test
    public void startClearsTheFlagTaskRemovalSetsItAndStopsAndConsumeReadsItOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdTaskRemovalDetectionService.Companion.start(app);
        assertEquals(AdTaskRemovalDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service must be declared unexported, so other apps cannot start or bind it.
        assertFalse(app.getPackageManager().getServiceInfo(new android.content.ComponentName(app, AdTaskRemovalDetectionService.class), 0).exported);

        // The flag is set before the service is created and started, so the false read below shows
        // that startup clears a stale value.
        AdTaskRemovalDetectionService.Companion.markTaskRemoved();
        ServiceController<AdTaskRemovalDetectionService> service =
                Robolectric.buildService(AdTaskRemovalDetectionService.class).create().startCommand(0, 1);
        assertFalse(AdTaskRemovalDetectionService.Companion.consumeTaskRemoved());

        service.get().onTaskRemoved(null);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The two reads show that consumption is one-shot: the first returns the flag and the
        // second finds it cleared.
        assertTrue(AdTaskRemovalDetectionService.Companion.consumeTaskRemoved());
        assertFalse(AdTaskRemovalDetectionService.Companion.consumeTaskRemoved());
    }
}
