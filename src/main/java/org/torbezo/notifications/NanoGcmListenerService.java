/*
 * Turns each incoming cloud push message into a system notification. The text comes from the
 * bundle's message key, the title is the app label, and the icons are fixed drawable names, with
 * the Lollipop check from LocalNotificator choosing which small icon to use. Tapping it brings
 * NanoActivity to the front.
 */
package org.torbezo.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.torbezo.NanoActivity;

public class NanoGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d("HP", "Push message received: " + message);

        Resources res = getResources();

        Intent notificationIntent = new Intent(this, NanoActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // labelRes is the string resource of the application label declared in the manifest.
        String title = getString(getApplicationInfo().labelRes);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent);

        String largeIcon = "app_icon";
        String smallIcon = "app_icon";
        // Used as the small icon only from Lollipop on; earlier versions fall back to app_icon
        // below.
        String lolIcon = "anp_mycity2";

        // Before Lollipop the regular small icon is used
        if (!LocalNotificator.isLollipop())
        {
            lolIcon = smallIcon;
        }

        if (lolIcon != null && lolIcon.length() > 0)
            builder.setSmallIcon(res.getIdentifier(lolIcon, "drawable", getPackageName()));
        if (largeIcon != null && largeIcon.length() > 0) {
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", getPackageName()));
            builder.setLargeIcon(largeIconBitmap);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the text's hash, so a repeated message replaces the earlier notification
        // instead of stacking; a bundle without a message key leaves message null and this call
        // throws.
        notificationManager.notify(message.hashCode(), builder.getNotification());
    }
}
