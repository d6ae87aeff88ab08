/*
 * Runs every test once for each of the two plug-in packages, calling LocalNotificator,
 * PushNotificator and NanoGcmListenerService by reflection. Local notifications are scheduled,
 * their alarms fired by hand with the main looper idled, and the posted notification checked for
 * title, text, icons and an intent that opens NanoActivity. Two tests null
 * UnityPlayer.currentActivity first, so posting must work without a running game.
 */
package org.torbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.torbezo.nanopushnotifications.NotificationData;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Both versions of the notification plug-in, called by class and method name as Unity calls them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NotificationPluginTest {

    /**
     * Each array holds one constructor argument, the package name; "{0}" puts it in the test's
     * name.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> versions() {
        return Arrays.asList(new Object[][]{{"org.torbezo.nanopushnotifications"}, {"org.torbezo.notifications"}});
    }

    private final String version;
    private NanoActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    public NotificationPluginTest(String version) {
        this.version = version;
    }

    @Before
    public void launch() throws Exception {
        activity = AppStart.launch();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Picks the first public method with the given name, whatever its parameters, and invokes it
     * as static; throws NoSuchMethodException when none matches.
     */
    private Object call(String className, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : Class.forName(version + "." + className).getMethods()) {
            if (m.getName().equals(method)) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * interval is in seconds: 90 puts the alarm 90000 ms ahead, as the first test checks.
     */
    private void show(String message, int interval, int tag) throws Exception {
        call("LocalNotificator", "showLocalNotification", message, interval, tag, "open",
                "My City", "app_icon", "app_icon", "anp_mycity2");
    }

    /**
     * Fires the earliest scheduled alarm, then idles the main looper so its receiver runs.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int drawable(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private void assertPosted(Notification notification, String title, String text) {
        assertNotNull(notification);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(drawable("anp_mycity2"), notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NanoActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void showLocalNotificationSetsAnAlarmWhoseFiringPostsTheNotification() throws Exception {
        long before = System.currentTimeMillis();
        show("Your city grew", 90, 7);
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 90000 && alarm.triggerAtTime <= after + 90000);
        assertNull(shadowOf(notifications).getNotification(7));

        UnityPlayer.currentActivity = null; // the game is closed when the alarm fires
        fireNextAlarm();

        assertPosted(shadowOf(notifications).getNotification(7), "My City", "Your city grew");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NanoPushNotif");
        // The latest log line under the plug-in's tag must match this text exactly.
        assertEquals("Recieved a notification! (Your city grew)", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void cancelLocalNotificationCancelsTheAlarmAndTheShownNotification() throws Exception {
        // The zero-second request fires at once, so notification 3 is on screen before 3 is
        // scheduled again with 4.
        show("Taxes are due", 0, 3);
        fireNextAlarm();
        show("Taxes are due", 60, 3);
        show("Harbour built", 60, 4);

        call("LocalNotificator", "cancelLocalNotification", 3);

        assertNull(shadowOf(notifications).getNotification(3));
        // Cancelling 3 removes both its shown notification and its pending alarm, leaving only the
        // alarm for 4.
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireNextAlarm();
        assertNotNull(shadowOf(notifications).getNotification(4));
    }

    @Test
    public void flushNotificationsReplaysTheQueuedRequests() throws Exception {
        // The queue is a private static field, reached by reflection so a request can be added
        // without scheduling it.
        Field field = Class.forName(version + ".LocalNotificator").getDeclaredField("sNotifications");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<NotificationData> queue = (List<NotificationData>) field.get(null);
        queue.add(new NotificationData("Park opened", 30, 9, "open", "My City", "app_icon", "app_icon", "anp_mycity2"));

        // Flushing must schedule each queued request and empty the queue; firing then posts the
        // park message.
        call("LocalNotificator", "flushNotifications");

        assertTrue(queue.isEmpty());
        fireNextAlarm();
        assertPosted(shadowOf(notifications).getNotification(9), "My City", "Park opened");
    }

    @Test
    public void getPushTokenReturnsTheTokenForTheSenderIdInResources() throws Exception {
        String senderId = activity.getString(activity.getResources().getIdentifier("gcm_defaultSenderId", "string", activity.getPackageName()));

        String token = (String) call("PushNotificator", "getPushToken");

        assertNotNull(token);
        // The expected token is the one InstanceID gives for the same sender id with the "GCM"
        // scope.
        assertEquals(InstanceID.getInstance(activity).getToken(senderId, "GCM", null), token);
    }

    @Test
    public void pushMessagePostsANotificationTitledWithTheAppLabel() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(version + ".NanoGcmListenerService");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "100000000001")
                .putExtra("message", "Festival tonight");

        UnityPlayer.currentActivity = null; // the message arrives while the game is closed
        Robolectric.buildService(service, push).create().startCommand(0, 1);

        // The posted notification's id is the hash code of the message text.
        assertPosted(shadowOf(notifications).getNotification("Festival tonight".hashCode()), "My City", "Festival tonight");
    }
}
