/*
 * Schedules, delivers and cancels local notifications for a Unity app. showLocalNotification packs
 * the message, title and icon names into a broadcast Intent aimed at this receiver and sets an
 * RTC_WAKEUP alarm interval seconds ahead. When the alarm fires, onReceive unpacks those extras
 * and posts a notification whose id is the caller's tag. cancelLocalNotification rebuilds a
 * matching broadcast PendingIntent from the same tag to drop both the alarm and any shown
 * notification. Requests whose PendingIntent comes back null are held in sNotifications until
 * flushNotifications replays them.
 */
package org.torbezo.nanopushnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalNotificator extends BroadcastReceiver {

    /**
     * Requests that could not be scheduled yet, filled by showLocalNotification and emptied by
     * flushNotifications; being static, it lasts as long as the process.
     */
    private static final ArrayList<NotificationData> sNotifications = new ArrayList<>();

    /**
     * True on API level 21 and above, where the separate lolIcon is used as the small icon.
     */
    public static boolean isLollipop() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Defaults to 0 when the extra is absent, so such a notification shares id 0 with any
            // other that lacks it.
            int notificationId = intent.getIntExtra("notification_id", 0);
            String message = intent.getStringExtra("message");
            String largeIcon = intent.getStringExtra("largeIcon");
            String smallIcon = intent.getStringExtra("smallIcon");
            String lolIcon = intent.getStringExtra("lolIcon");

            String title = intent.getStringExtra("title");

            Class javaClass = null;

            try {
                javaClass = Class.forName("org.torbezo.NanoActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // This is the fallback target when NanoActivity cannot be loaded.
                javaClass = UnityPlayer.currentActivity.getClass();
            }

            Intent notifyIntent = new Intent(context, javaClass);

            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Request code 0 and an identical target Intent mean every notification reuses one
            // content PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
            PendingIntent pendingNotifyIntent =
                    PendingIntent.getActivity(context, 0, notifyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = context.getResources();
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingNotifyIntent);

            // before Lollipop the regular small icon is used
            if (!isLollipop()) {
                lolIcon = smallIcon;
            }
            // A null or empty name skips setSmallIcon; getIdentifier returns 0 when no drawable
            // has the given name.
            if (lolIcon != null && lolIcon.length() > 0) {
                builder.setSmallIcon(res.getIdentifier(
                        lolIcon,
                        "drawable",
                        context.getPackageName()
                ));
            }

            if (largeIcon != null && largeIcon.length() > 0) {
                Bitmap bm = BitmapFactory.decodeResource(res,
                        res.getIdentifier(largeIcon, "drawable", context.getPackageName()));
                builder.setLargeIcon(bm);
            }

            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting with an id already in use replaces the notification shown under it.
            notificationManager.notify(notificationId, builder.getNotification());
            Log.d("NanoPushNotif", "Recieved a notification! (" + message + ")");
        }
        catch (Exception aE) {
            // Any failure while building or posting is logged and swallowed, so the broadcast ends
            // with no notification.
            aE.printStackTrace();
        }
    }

    public static void showLocalNotification(String message, int interval, int tag, String action,
                                             String title, String largeIcon, String smallIcon, String lollipopSmallIcon) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Intent notificationIntent = new Intent(context, LocalNotificator.class);
        notificationIntent.putExtra("notification_id", tag);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("action", action);
        notificationIntent.putExtra("largeIcon", largeIcon);
        notificationIntent.putExtra("smallIcon", smallIcon);
        notificationIntent.putExtra("lolIcon", lollipopSmallIcon);

        notificationIntent.putExtra("title", title);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The tag doubles as request code, so scheduling twice with one tag updates the same
        // PendingIntent's extras, and the later set call replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent == null) {
            Log.d("NanoPushNotif", "Wont show: " + message);
            sNotifications.add(new NotificationData(message, interval, tag, action, title,
                    largeIcon, smallIcon, lollipopSmallIcon));
        } else {
            Log.d("NanoPushNotif", "Will show message " + message);

            // schedule alarm
            Calendar aCal = Calendar.getInstance();
            aCal.setTimeInMillis(System.currentTimeMillis());
            // Example: interval 60 gives a trigger time one minute from now, and RTC_WAKEUP wakes
            // the device for it.
            aCal.add(Calendar.SECOND, interval);

            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context
                    .ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, aCal.getTimeInMillis(), pendingIntent);
        }
    }

    public static void cancelLocalNotification(int tag) {
        // Extras and flags take no part in PendingIntent matching, so this bare Intent with the
        // same component and request code finds the one scheduled under tag.
        Intent alarmIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LocalNotificator.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            UnityPlayer.currentActivity,
            tag,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent == null) {
            Log.d("NanoPushNotif", "Cannot cancel, no notification with id " + String.valueOf(tag));
            return;
        }

        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) UnityPlayer.
                currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes a notification already posted, since onReceive uses the tag as its
        // notification id.
        notificationManager.cancel(tag);

        Log.d("NanoPushNotif", "Canceled " + Integer.toString(tag));
    }

    public static void flushNotifications() {
        // Replays each queued request with its stored arguments, in the order they were queued.
        for (NotificationData data : sNotifications) {
            showLocalNotification(data.message, data.interval, data.tag, data.action, data.title,
                    data.largeIcon, data.smallIcon, data.lollipopIcon);
        }

        sNotifications.clear();
    }
}
