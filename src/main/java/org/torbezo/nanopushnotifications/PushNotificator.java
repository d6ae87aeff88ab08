/*
 * Fetches the GCM registration token for the app's default sender id, using the current Unity
 * activity as context, and returns null when fetching fails.
 */
package org.torbezo.nanopushnotifications;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

public class PushNotificator {
    public static String getPushToken() {
        Context ctx = UnityPlayer.currentActivity;
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(ctx);
            // Logs the raw resource id first, then the resolved sender id string on the next line.
            Log.d("HP", "DefaultSenderId: " + R.string.gcm_defaultSenderId);
            Log.d("HP", "SenderID: " + ctx.getString(R.string.gcm_defaultSenderId));
            token = instanceID.getToken(ctx.getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i("HP", "GCM Registration Token received");
        } catch (Exception e) {
            // Any failure is logged and leaves token null, which callers must handle.
            Log.d("HP", "Failed to complete token refresh", e);
        }
        return token;
    }
}
