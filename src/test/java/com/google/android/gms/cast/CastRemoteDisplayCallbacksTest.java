/*
 * Robolectric tests of CastRemoteDisplayLocalService as started by setupService. Stopping reports
 * its outcome under the log tag CastRemoteDisplay and leaves display null, whether or not a
 * display was held. Notification settings reach the service only when the main looper runs the
 * posted update.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastRemoteDisplayCallbacksTest {
    private CastRemoteDisplayLocalService service;

    @Before
    public void setUp() {
        service = Robolectric.setupService(CastRemoteDisplayLocalService.class);
    }

    private String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CastRemoteDisplay");
        // Throws IndexOutOfBoundsException if nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void stoppingAHeldDisplayReportsSuccessAndClearsIt() {
        // The default display from DisplayManager serves as the held remote display.
        service.startRemoteDisplay(((DisplayManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY));

        service.stopRemoteDisplay();

        assertEquals("remote display stopped", lastMessage());
        assertNull(service.display);
    }

    @Test
    public void stoppingWithoutADisplayReportsFailure() {
        service.stopRemoteDisplay();

        assertEquals("Unable to stop the remote display, result unsuccessful", lastMessage());
        assertNull(service.display);
    }

    @Test
    public void notificationSettingsAreAppliedLaterOnTheMainThread() {
        CastRemoteDisplayLocalService.NotificationSettings settings =
                new CastRemoteDisplayLocalService.NotificationSettings();

        service.updateNotificationSettings(settings);
        // Still null right after the call, because the update is only posted to the main looper.
        assertNull(service.notificationSettings);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(settings, service.notificationSettings);
    }
}
