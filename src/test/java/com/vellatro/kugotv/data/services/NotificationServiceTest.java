/*
 * Drives the whole app through AppDriver. After a login and sync it fires the scheduled alarm by
 * hand, runs the intent service that the alarm's receiver starts, and checks the notifications
 * posted. Ids 1 to 5 must each be on a registered notification channel, a toast must appear, and
 * tapping the fifth must lead on to MainActivity. A second alarm after cancelAll must post none of
 * them again, so messages already shown are remembered between runs.
 */
package com.vellatro.kugotv.data.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.activities.LoaderActivity;
import com.vellatro.kugotv.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

/** The hourly alarm shows each new middleware message as a notification; one opens the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private AppDriver driver;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.firstRunDone();
        notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
    }

    @Test
    public void alarmShowsEachNewMessageOnce() throws Exception {
        // Login and sync come first, and the test expects the alarm to be scheduled by the time
        // they finish.
        driver.loginAndSync(AppDriver.USER, AppDriver.PASSWORD, false);
        runAlarm();
        for (int id = 1; id <= 5; id++) {
            Notification notification = shadowOf(notifications).getNotification(id);
            // Each notification must name a channel that exists, since the platform does not show
            // a notification posted to an unknown channel.
            assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        }
        // The toast is polled for rather than asserted at once, as it may be shown after the
        // service returns.
        AppDriver.waitUntil(() -> "Harbour Lights".equals(ShadowToast.getTextOfLatestToast()));

        PendingIntent open = shadowOf(notifications).getNotification(5).contentIntent;
        // The pending intent's saved intent is started as a tap would start it; follow then
        // expects the app to move on to MainActivity.
        driver.start(shadowOf(open).getSavedIntent());
        driver.follow(MainActivity.class);

        notifications.cancelAll();
        runAlarm();
        for (int id = 1; id <= 5; id++) {
            // A null for every id after cancelAll means the second run posted none of the messages
            // again.
            assertNull(shadowOf(notifications).getNotification(id));
        }
    }

    /** Fires the application's alarm and runs the service that its receiver starts, as the platform does. */
    private void runAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled; sending its PendingIntent delivers
        // the broadcast whose receiver starts the service.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        final Intent[] started = new Intent[1];
        // The started intent is kept in a one-element array because a lambda can only capture
        // effectively final locals.
        AppDriver.waitUntil(() -> (started[0] = shadowOf(AppDriver.app()).getNextStartedService()) != null);
        IntentServiceController<NotificationService> service =
                Robolectric.buildIntentService(NotificationService.class, started[0]).create();
        // The service must already show a foreground notification with a small icon once create
        // has run.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon());
        // handleIntent runs the work on this thread, then destroy ends the service, so the next
        // run creates a new one.
        service.handleIntent().destroy();
    }
}
