/*
 * Reschedules every alarm saved in Storage through Controller, using each entry's stored absolute
 * trigger time. A time already past makes AlarmManager fire the alarm right away, and each call
 * rewrites the entry into Storage.
 */
package com.obrerix.androidnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class RebootManager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        List<Integer> notifications = Storage.GetNotificationIds(context);
        for (int id: notifications) {
            NotificationParameters params = Storage.GetNotification(context, id);
            if (params != null) {
                Controller.SetNotification(context, params);
            }
        }
    }
}
