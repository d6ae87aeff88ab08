/*
 * Drives Controller through its public SetNotification and cancel calls and checks the result in
 * two places, the alarms that Robolectric's AlarmManager shadow records and the entries that
 * Storage keeps. Alarms are matched to notifications by request code, fired by hand, and the main
 * looper is idled so the receiver posts before assertions run. Storage's static cache is cleared
 * before each test and mid-test, so reads come from the file rather than from memory. The last two
 * tests cover a reboot and an empty cache file.
 */
package com.obrerix.androidnotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.torbezo.AppStart;
import org.torbezo.NanoActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private static final String UNITY_CLASS = "org.torbezo.NanoActivity";

    private NanoActivity activity;
    private AlarmManager alarmManager;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launch() throws Exception {
        activity = AppStart.launch();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(alarmManager);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cache is static and outlives a test, so without this an earlier test's entries would
        // leak into the next.
        Storage.sNotificationCache = null;
    }

    /**
     * Relies on each alarm's PendingIntent carrying the notification id as its request code; gives
     * null when no alarm matches, which the cancel tests assert.
     */
    private ScheduledAlarm alarmFor(int id) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Firing only queues the broadcast; idling the main looper runs the receiver so the posted
     * notification exists before the test looks.
     */
    private void fire(int id) {
        alarms.fireAlarm(alarmFor(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The int-flag form with the vibration as a string, as Unity calls it. */
    private void schedule(int id, long delayMs, int repeat, int executeMode) {
        // The repeat interval of 3600000 ms shows up as the alarm interval only when repeat is 1,
        // and "0,500,200" is stored as the pattern {0, 500, 200}.
        Controller.SetNotification(id, delayMs, repeat, 3600000L, "Mayor", "The budget is ready", "Budget",
                1, 1, "0,500,200", 1, 1000, 2000, 0xFFFF0000, "app_icon", "anp_mycity2", 0xFF2196F3,
                executeMode, "budget:" + id, UNITY_CLASS);
    }

    @Test
    public void setNotificationSchedulesInTheAskedModeAndStoresTheParameters() {
        long before = System.currentTimeMillis();
        // The short form stores defaults the test checks below: vibration {1000, 1000} and light
        // colour 0xFF00FF00.
        Controller.SetNotification(1, 60000L, "Mayor", "Short form", "Tick", 1, 1, 1, "app_icon", "anp_mycity2", 0, UNITY_CLASS);
        // Execute mode 1 gives an exact alarm (window 0) not allowed while idle, mode 2 an exact
        // one allowed while idle; the short form's alarm has a non-zero window.
        schedule(2, 60000L, 0, 1);
        schedule(3, 60000L, 0, 2);
        schedule(4, 60000L, 1, 0);
        Controller.SetNotification(5, 60000L, true, 7200000L, "Mayor", "Boolean form", "Tick", true, false,
                new long[]{100}, false, 0, 0, 0, "app_icon", "anp_mycity2", 0, 1, null, UNITY_CLASS);
        long after = System.currentTimeMillis();

        ScheduledAlarm inexact = alarmFor(1);
        // Time is read on both sides of the call, so the trigger must fall 60000 ms after a moment
        // between them.
        assertTrue(inexact.triggerAtTime >= before + 60000 && inexact.triggerAtTime <= after + 60000);
        assertEquals(AlarmManager.RTC_WAKEUP, inexact.type);
        assertTrue(inexact.getWindowLengthMs() != 0);
        assertEquals(0, alarmFor(2).getWindowLengthMs());
        assertFalse(alarmFor(2).allowWhileIdle);
        assertTrue(alarmFor(3).allowWhileIdle);
        assertEquals(3600000L, alarmFor(4).interval);
        assertEquals(7200000L, alarmFor(5).interval);

        // Kept in the file, not only in memory.
        Storage.sNotificationCache = null;
        NotificationParameters shortForm = Storage.GetNotification(activity, 1);
        assertEquals(inexact.triggerAtTime, shortForm.TriggerAtMillis);
        assertArrayEquals(new long[]{1000, 1000}, shortForm.Vibration);
        assertEquals(0xFF00FF00, shortForm.LightColor);
        assertArrayEquals(new long[]{0, 500, 200}, Storage.GetNotification(activity, 2).Vibration);
        assertEquals("budget:3", Storage.GetNotification(activity, 3).CallbackData);
        assertTrue(Storage.GetNotification(activity, 4).Repeat);
        assertEquals(UNITY_CLASS, Storage.GetNotification(activity, 5).UnityClass);
    }

    @Test
    public void aVibrationStringThatIsNotPlainDigitsIsRefused() {
        try {
            // The space in "0, 500" makes parsing throw out of SetNotification, and the asserts
            // after show that neither an alarm nor an entry was left behind.
            Controller.SetNotification(6, 1000L, 0, 0L, "Mayor", "Bad pattern", "", 0, 1, "0, 500", 0, 0, 0, 0,
                    "", "anp_mycity2", 0, 0, null, UNITY_CLASS);
            fail("a space before 500 is not plain digits");
        } catch (NumberFormatException expected) {
        }
        assertNull(alarmFor(6));
        assertNull(Storage.GetNotification(activity, 6));
    }

    @Test
    public void firingPostsTheStoredNotificationAndDropsAOneShotEntry() {
        // A delay of 0 makes the alarm due at once, so fire finds it.
        schedule(7, 0L, 0, 0);

        fire(7);

        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("defaultChannel", notification.getChannelId());
        assertEquals("Mayor", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The budget is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("The budget is ready", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Budget", notification.tickerText.toString());
        assertEquals(activity.getResources().getIdentifier("anp_mycity2", "drawable", activity.getPackageName()),
                notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(0xFF2196F3, notification.color);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
        assertArrayEquals(new long[]{0, 500, 200}, notification.vibrate);
        assertEquals(0xFFFF0000, notification.ledARGB);
        assertEquals(1000, notification.ledOnMS);
        assertEquals(2000, notification.ledOffMS);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UNITY_CLASS, tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra("Notification.Id", 0));
        assertEquals("budget:7", tap.getStringExtra("Notification.CallbackData"));
        // A one-shot entry is removed from Storage once it has fired; firingKeepsARepeatingEntry
        // checks that a repeating one stays.
        assertNull(Storage.GetNotification(activity, 7));
    }

    @Test
    public void firingKeepsARepeatingEntry() {
        schedule(8, 0L, 1, 0);

        fire(8);

        assertNotNull(shadowOf(notifications).getNotification(8));
        assertNotNull(Storage.GetNotification(activity, 8));
    }

    @Test
    public void cancelNotificationCancelsTheAlarmAndForgetsTheEntryAndTheExFormAlsoTheShownOne() {
        schedule(9, 0L, 1, 0);
        schedule(10, 0L, 1, 0);
        fire(9);
        fire(10);

        // Both forms cancel the alarm and drop the entry; only the Ex form also removes
        // notification 10 already on screen.
        Controller.CancelNotification(9);
        Controller.CancelNotificationEx(10);

        assertNull(alarmFor(9));
        assertNull(alarmFor(10));
        assertNull(Storage.GetNotification(activity, 9));
        assertNull(Storage.GetNotification(activity, 10));
        assertNotNull(shadowOf(notifications).getNotification(9));
        assertNull(shadowOf(notifications).getNotification(10));
    }

    @Test
    public void cancelAllNotificationsCancelsEveryStoredIdAndTheExFormClearsTheShownOnes() {
        schedule(11, 0L, 1, 0);
        schedule(12, 60000L, 0, 1);
        fire(11);

        // Cancels the alarm for each stored id, fired or not, but leaves notification 11 shown
        // until the Ex call.
        Controller.CancelAllNotifications();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(Storage.GetNotificationIds(activity).isEmpty());
        assertNotNull(shadowOf(notifications).getNotification(11));

        Controller.CancelAllNotificationsEx();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void afterBootRebootManagerReArmsEveryStoredNotificationAtItsSavedTime() {
        schedule(13, 60000L, 0, 1);
        schedule(14, 120000L, 1, 0);
        long exact = alarmFor(13).triggerAtTime;
        long repeating = alarmFor(14).triggerAtTime;
        // A reboot loses every alarm and the process.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        Storage.sNotificationCache = null;

        // The boot receiver must re-arm from the file at the saved trigger times, not times
        // recomputed from now, and keep exactness and interval.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(exact, repeating), Arrays.asList(alarmFor(13).triggerAtTime, alarmFor(14).triggerAtTime));
        assertEquals(0, alarmFor(13).getWindowLengthMs());
        assertEquals(3600000L, alarmFor(14).interval);
    }

    @Test
    public void anEmptyCacheFileReadsAsNoStoredNotifications() throws Exception {
        // As an interrupted write leaves it.
        new File(activity.getExternalFilesDir(Storage.OUTPUT_DIR), Storage.NOTIFICATIONS_FILE).createNewFile();

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        schedule(15, 60000L, 0, 1);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Arrays.asList(15), Storage.GetNotificationIds(activity));
    }
}
