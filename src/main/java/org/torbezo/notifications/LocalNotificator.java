/*
 * Schedules, cancels and shows local notifications for a Unity game. showLocalNotification packs
 * the notification fields into an intent aimed at this receiver and sets an RTC_WAKEUP alarm for
 * it. When the alarm fires, onReceive unpacks the extras and posts a system notification that
 * reopens NanoActivity. The integer tag is both the alarm's pending-intent request code and the
 * posted notification id, so cancelLocalNotification removes either with the same value. Requests
 * that get no pending intent wait in sNotifications until flushNotifications schedules them again,
 * and the static methods all read UnityPlayer.currentActivity.
 */
package org.torbezo.notifications;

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

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;

import org.torbezo.Logger;
import org.torbezo.NanoActivity;
import org.torbezo.nanopushnotifications.NotificationData;

public class LocalNotificator extends BroadcastReceiver {

    /**
     * Requests that could not be scheduled, kept in call order until flushNotifications replays
     * them; the list is static and shared by every caller.
     */
    private static final ArrayList<NotificationData> sNotifications = new ArrayList<>();

    /**
     * Lollipop (API 21) is the first level that uses the separate lolIcon small icon; the push
     * service reuses this check.
     */
    public static boolean isLollipop(){

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            // Falls back to id 0 when the extra is absent, so untagged notifications replace one
            // another.
            int id = intent.getIntExtra("notification_id", 0);
            String message = intent.getStringExtra("message");
            String largeIcon = intent.getStringExtra("largeIcon");
            String smallIcon = intent.getStringExtra("smallIcon");
            String lolIcon = intent.getStringExtra("lolIcon");
            String title = intent.getStringExtra("title");

            Intent notificationIntent = new Intent(context, NanoActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same pending
            // intent, which brings the running NanoActivity to the front instead of starting a new
            // one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = context.getResources();

            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent);

            // Before Lollipop the regular small icon is used
            if (!isLollipop())
            {
                lolIcon = smallIcon;
            }

            // The drawable name is resolved in this app's package; a null or empty name leaves the
            // small icon unset.
            if (lolIcon != null && lolIcon.length() > 0)
                builder.setSmallIcon(res.getIdentifier(lolIcon, "drawable", context.getPackageName()));
            if (largeIcon != null && largeIcon.length() > 0) {
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", context.getPackageName()));
                builder.setLargeIcon(largeIconBitmap);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id that is already on screen replaces that notification.
            notificationManager.notify(id, builder.getNotification());

            Logger.Log("Recieved a notification! (" + message + ")");
        }
        catch (Exception ex)
        {
            // Any failure while building or posting is only logged, so the broadcast never crashes
            // the app.
            Logger.LogException(ex);
        }
    }

    public static void showLocalNotification(String message, int interval, int tag, String action, String title, String largeIcon, String smallIcon, String lollipopIcon)
    {
        Intent localNotification = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LocalNotificator.class);
        localNotification.putExtra("notification_id", tag);
        localNotification.putExtra("message", message);
        localNotification.putExtra("action", action);
        localNotification.putExtra("largeIcon", largeIcon);
        localNotification.putExtra("smallIcon", smallIcon);
        localNotification.putExtra("lolIcon", lollipopIcon);
        localNotification.putExtra("title", title);
        localNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The tag keys the alarm: a second call with the same tag gets the same pending intent,
        // and FLAG_UPDATE_CURRENT overwrites its extras, so the newer request replaces the older
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag, localNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent == null)
        {
            Logger.Log("Wont show: " + message);

            // All arguments are stored so flushNotifications can repeat the exact same call.
            sNotifications.add(new NotificationData(message, interval, tag, action, title, largeIcon, smallIcon, lollipopIcon));
        }
        else
        {
            Logger.Log("Will show message " + message);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // interval counts seconds from now, e.g. 3600 fires one hour later; zero or a negative
            // value gives a time already past, so the alarm goes off at once.
            cal.add(Calendar.SECOND, interval);

            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    public static void cancelLocalNotification(int tag)
    {
        // No extras are needed: pending intents match on component and request code, not extras,
        // so this finds the one made by showLocalNotification with the same tag.
        Intent localNotification = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LocalNotificator.class);

        PendingIntent oldIntent = PendingIntent.getBroadcast(
                UnityPlayer.currentActivity, tag, localNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        if (oldIntent == null)
        {
            Logger.Log("Cannot cancel, no notification with id " + String.valueOf(tag));
        }
        else
        {
            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            // Removes the pending alarm, and the next call removes any notification already posted
            // under this id.
            alarmManager.cancel(oldIntent);

            NotificationManager mNotifyMgr = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(tag);

            Logger.Log("Canceled " + Integer.toString(tag));
        }
    }

    public static void flushNotifications()
    {
        for (NotificationData data: sNotifications)
        {
            showLocalNotification(data.message, data.interval, data.tag, data.action, data.title, data.largeIcon, data.smallIcon, data.lollipopIcon);
        }

        // Cleared once every queued request has been passed back to showLocalNotification.
        sNotifications.clear();
    }
}
