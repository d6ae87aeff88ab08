/*
 * Fetches this device's cloud messaging registration token for the Unity side, using the sender id
 * from the string resources, and returns null if the request fails.
 */
package org.torbezo.notifications;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import org.torbezo.nanounity.R;

public class PushNotificator {

    public static String getPushToken() {

        Context context = UnityPlayer.currentActivity;

        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(context);

            // Logs the resource id number itself; the next line logs the resolved sender id
            // string.
            Log.d("HP", "DefaultSenderId: " + R.string.gcm_defaultSenderId);

            Log.d("HP", "SenderID: " + context.getString(R.string.gcm_defaultSenderId));
            // getToken blocks until the registration request finishes.
            token = instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i("HP", "GCM Registration Token: " + token);
        } catch (Exception e) {
            // Failures are only logged, leaving token null for the caller.
            Log.d("HP", "Failed to complete token refresh", e);
        }

        return token;
    }
}
