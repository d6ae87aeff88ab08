/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast comes
 * back to this receiver. Each SetNotification overload converts its arguments and passes them on,
 * ending in the Context overload. That overload registers a broadcast PendingIntent that carries
 * only the notification id, and it saves the full parameters in Storage under that id. When the
 * alarm fires, onReceive reads the parameters back from Storage by id, builds and posts the
 * notification, and drops one-shot entries from Storage. The cancel methods remove the alarm and
 * the stored entry, and the Ex variants also clear notifications already shown.
 */
package com.obrerix.androidnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class Controller extends BroadcastReceiver {

    /**
     * Short form: an int flag counts as true only when it equals 1. The call has no repeat, a
     * vibration pattern of 1000 ms delay then 1000 ms vibration, and lights 3000 ms on and 3000 ms
     * off in opaque green (ARGB 0xFF00FF00). It also uses execute mode 0 and no callback data.
     */
    public static void SetNotification(int id, long delayMs, String title, String message, String ticker, int sound, int vibrate, int light, String largeIcon, String smallIcon, int smallIconColor, String unityClass) {
        SetNotification(id, delayMs, false, 0L, title, message, ticker, sound == 1, vibrate == 1, new long[]{1000,1000}, light == 1, 3000, 3000, 0xFF00FF00, largeIcon, smallIcon, smallIconColor, 0, null, unityClass);
    }

    /**
     * Each piece of vibrationString must parse as a long, so "0,500,200" becomes {0, 500, 200}. A
     * piece with spaces or letters throws NumberFormatException before anything is scheduled.
     */
    public static void SetNotification(int id, long delayMs, int repeat, long repeatIntervalMs, String title, String message, String ticker, int sound, int vibrate, String vibrationString, int light, int lightOnMs, int lightOffMs, int lightColor, String largeIcon, String smallIcon, int smallIconColor, int executeMode, String callbackData, String unityClass) {
        // Vibration pattern comes as comma separated milliseconds
        String[] vibrationStrings = vibrationString.split(",");
        long[] vibrations = new long[vibrationStrings.length];
        for (int i = 0; i < vibrationStrings.length; i++) {
            vibrations[i] = Long.parseLong(vibrationStrings[i]);
        }

        SetNotification(id, delayMs, repeat == 1, repeatIntervalMs, title, message, ticker, sound == 1, vibrate == 1, vibrations, light == 1, lightOnMs, lightOffMs, lightColor, largeIcon, smallIcon, smallIconColor, executeMode, callbackData, unityClass);
    }

    /**
     * Turns the relative delay into an absolute wall-clock time, so a 60000 ms delay at time T
     * stores T + 60000. Storing the absolute time lets a later reschedule keep the original
     * moment. The context used is UnityPlayer.currentActivity.
     */
    public static void SetNotification(int id, long delayMs, boolean repeat, long repeatIntervalMs, String title, String message, String ticker, boolean sound, boolean vibrate, long[] vibration, boolean light, int lightOnMs, int lightOffMs, int lightColor, String largeIcon, String smallIcon, int smallIconColor, int executeMode, String callbackData, String unityClass) {
        NotificationParameters params = new NotificationParameters();
        params.Id = id;
        params.TriggerAtMillis = System.currentTimeMillis() + delayMs;
        params.Repeat = repeat;
        params.RepeatIntervalMs = repeatIntervalMs;
        params.Title = title;
        params.Message = message;
        params.Ticker = ticker;
        params.Sound = sound;
        params.Vibrate = vibrate;
        params.Vibration = vibration;
        params.Light = light;
        params.LightOnMs = lightOnMs;
        params.LightOffMs = lightOffMs;
        params.LightColor = lightColor;
        params.LargeIcon = largeIcon;
        params.SmallIcon = smallIcon;
        params.SmallIconColor = smallIconColor;
        params.ExecuteMode = executeMode;
        params.CallbackData = callbackData;
        params.UnityClass = unityClass;

        SetNotification(UnityPlayer.currentActivity, params);
    }

    public static void SetNotification(Context context, NotificationParameters params) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Controller.class);
        intent.putExtra("Id", params.Id);

        // The request code is the notification id, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a second call with the same id replace the earlier alarm
        // instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, params.Id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Execute modes: 0 = inexact, 1 = exact, 2 = exact while idle
        if (params.Repeat) {
            // For repeating alarms, only mode 0 is inexact, and any other mode uses setRepeating.
            if (params.ExecuteMode == 0) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, params.TriggerAtMillis, params.RepeatIntervalMs, pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, params.TriggerAtMillis, params.RepeatIntervalMs, pendingIntent);
            }
        } else {
            // For one-shot alarms, mode 2 on API 19 to 22 fails both checks and falls through to
            // set(). Mode 1 below API 19 does the same.
            if (params.ExecuteMode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, params.TriggerAtMillis, pendingIntent);
            } else if (params.ExecuteMode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, params.TriggerAtMillis, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, params.TriggerAtMillis, pendingIntent);
            }
        }

        // This runs after the alarm is registered and overwrites any stored entry with the same
        // id.
        Storage.AddNotification(context, params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to id 0 when the intent has no Id extra.
        int notificationId = intent.getIntExtra("Id", 0);
        // An id that Storage no longer holds, because it was cancelled or already shown once,
        // yields null, and nothing is posted.
        NotificationParameters params = Storage.GetNotification(context, notificationId);

        if (params != null) {
            Resources resources = context.getResources();

            Class<?> unityClass = null;
            try {
                unityClass  = Class.forName(params.UnityClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // A class that cannot be loaded falls back to the app's launcher activity.
            Intent notificationIntent = unityClass != null ? new Intent(context, unityClass) : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Together these flags close any activities above an existing instance of the target
            // and pass it the intent through onNewIntent, instead of starting a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // These extras give the opened activity the notification id and the callback data.
            notificationIntent.putExtra("Notification.Id", params.Id);
            notificationIntent.putExtra("Notification.CallbackData", params.CallbackData);
            // The request code is the id, so each notification keeps its own tap intent and
            // extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, params.Id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder;

            // API 26 and later need a channel. Every notification posts to the same channel id,
            // and the channel takes its name and description from the notification being shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "defaultChannel";
                NotificationChannel mChannel = new NotificationChannel(id, params.Title, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(params.Message);
                mChannel.enableLights(params.Light);
                notificationManager.createNotificationChannel(mChannel);

                builder = new Notification.Builder(context, id);
            } else {
                builder = new Notification.Builder(context);
            }

            // Auto-cancel removes the notification from the shade when it is tapped.
            builder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(params.Title).setContentText(params.Message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(params.SmallIconColor);
            }

            if (params.Ticker != null && params.Ticker.length() > 0) {
                builder.setTicker(params.Ticker);
            }

            if (params.SmallIcon != null && params.SmallIcon.length() > 0) {
                // The icon is given by drawable resource name and resolved in the app's own
                // package at display time.
                int smallIcon = resources.getIdentifier(params.SmallIcon, "drawable", context.getPackageName());
                builder.setSmallIcon(smallIcon);
            }

            if (params.LargeIcon != null && params.LargeIcon.length() > 0) {
                int largeIcon = resources.getIdentifier(params.LargeIcon, "drawable", context.getPackageName());
                Bitmap icon = BitmapFactory.decodeResource(resources, largeIcon);
                builder.setLargeIcon(icon);
            }

            if (params.Sound) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            if (params.Vibrate) {
                builder.setVibrate(params.Vibration);
            }

            if (params.Light) {
                builder.setLights(params.LightColor, params.LightOnMs, params.LightOffMs);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // BigTextStyle lets the whole message show when the notification is expanded, not
                // just one line.
                Notification.BigTextStyle style = new Notification.BigTextStyle();
                style.bigText(params.Message);
                builder.setStyle(style);
            }

            Notification notification;
            // API 15 and below have only getNotification, because build() arrived in API 16.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Clears any notification still showing with this id before it is posted again.
            notificationManager.cancel(notificationId);

            // A repeating entry stays in Storage, so later firings and reschedules can find it. A
            // one-shot entry is removed after this single showing.
            if (params.Repeat) {
                notificationManager.cancel(notificationId);
            } else {
                Storage.RemoveNotification(context, notificationId);
            }

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * The PendingIntent here uses the same request code and target class as the scheduled one.
     * Extras do not count when matching, so it identifies the same alarm and cancel removes it.
     * Removing the stored entry as well keeps onReceive and RebootManager from acting on the id. A
     * notification that is already showing is left in place.
     */
    public static void CancelNotification(int notificationId) {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(activity, notificationId, new Intent(activity, Controller.class), 0);
        manager.cancel(intent);

        Storage.RemoveNotification(activity, notificationId);
    }

    public static void CancelNotificationEx(int notificationId) {
        CancelNotification(notificationId);
        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * Only ids that Storage holds are cancelled. The loop runs over a fresh list, so removing
     * entries inside CancelNotification does not disturb it.
     */
    public static void CancelAllNotifications() {
        List<Integer> notifications = Storage.GetNotificationIds(UnityPlayer.currentActivity);
        if (notifications.size() != 0) {
            for (Integer id : notifications) {
                CancelNotification(id.intValue());
            }
        }
    }

    public static void CancelAllNotificationsEx() {
        CancelAllNotifications();

        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll clears every notification of this app that is showing, including ones without
        // a stored entry.
        manager.cancelAll();
    }
}
