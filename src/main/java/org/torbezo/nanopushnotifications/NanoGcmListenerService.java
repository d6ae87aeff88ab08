/*
 * Turns each incoming GCM push into a system notification. The payload's "message" value becomes
 * the text, the app label becomes the title, and fixed drawable names supply the icons, chosen the
 * same way LocalNotificator.onReceive chooses them. Tapping opens NanoActivity, or the current
 * Unity activity's class when NanoActivity cannot be loaded.
 */
package org.torbezo.nanopushnotifications;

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
import com.unity3d.player.UnityPlayer;

public class NanoGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        String msgString = bundle.getString("message");
        Log.d("NanoPushNotif", "Push message received: " + msgString);

        Resources res = getResources();
        Class javaClass;

        try {
            javaClass = Class.forName("org.torbezo.NanoActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            javaClass = UnityPlayer.currentActivity.getClass();
        }

        Intent notifyIntent = new Intent(this, javaClass);

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pendingNotifyIntent =
                PendingIntent.getActivity(this, 0, notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is the application label, read from the label resource in the app's info.
        String title = getString(getApplicationInfo().labelRes);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(msgString)
                .setTicker(msgString)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingNotifyIntent);

        String defaultSmallIcon = "app_icon";
        String largeIcon = defaultSmallIcon;
        String smallIcon = defaultSmallIcon;
        // Used on Lollipop and later; older releases fall back to app_icon through the check
        // below.
        String lolIcon = "anp_mycity2";

        // before Lollipop the regular small icon is used
        if (!LocalNotificator.isLollipop()) {
            lolIcon = smallIcon;
        }

        if (lolIcon != null && lolIcon.length() > 0) {
            builder.setSmallIcon(res.getIdentifier(
                    lolIcon,
                    "drawable",
                    getPackageName()
            ));
        }

        if (largeIcon != null && largeIcon.length() > 0) {
            Bitmap bm = BitmapFactory.decodeResource(res,
                    res.getIdentifier(largeIcon, "drawable", getPackageName()));
            builder.setLargeIcon(bm);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // The id is the message's hash, so a push with identical text replaces the earlier
        // notification instead of adding another.
        notificationManager.notify(msgString.hashCode(), builder.getNotification());
    }

}
