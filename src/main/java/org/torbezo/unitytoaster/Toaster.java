/*
 * Shows Android toasts for Unity code and reports whether the latest one is still on screen.
 * ShowToast replaces any earlier toast and stores the new toast and its message in static fields,
 * which both IsToastShown overloads read.
 */
package org.torbezo.unitytoaster;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Toaster {
    /**
     * Holds only the latest toast and is never cleared, so IsToastShown checks its view instead of
     * relying on null.
     */
    static Toast mCurrentToast = null;
    static String mCurrentToastMessage = null;

    public static void ShowToast(String message, int duration) {
        Log.d("NanoToaster", "ShowToast: '" + message + "' duration: " + (duration == Toast.LENGTH_SHORT ? "SHORT" : "LONG"));
        Context curContext = UnityPlayer.currentActivity.getApplicationContext();
        // Cancelling first makes the new message replace the old one instead of waiting behind it.
        if (null != mCurrentToast) {
            mCurrentToast.cancel();
        }
        mCurrentToastMessage = message;
        mCurrentToast = Toast.makeText(curContext, message, duration);
        mCurrentToast.show();
    }

    //check if toast is being shown
    public static boolean IsToastShown() {
        boolean result = false;

        if (null == mCurrentToast) {
            Log.d("NanoToaster", "IsToasterShown: " + false + " [ Current Toast = null ]");
            return false;
        }

        // getView() may return null, which counts as not shown.
        if (null != mCurrentToast.getView() && mCurrentToast.getView().isShown()) {
            result = true;
        }

        Log.d("NanoToaster", "IsToasterShown: " + result);
        return result;
    }

    //check if toast is being shown with message filter
    public static boolean IsToastShown(String filterMessage) {
        // The filter is skipped while no message is stored; after ShowToast("B"), filter "A"
        // returns false without checking the view.
        if (null != mCurrentToastMessage && !mCurrentToastMessage.equals(filterMessage)) {
            Log.d("NanoToaster", "IsToasterShown: " + false + " [ Message changed ]");
            return false;
        }
        return IsToastShown();
    }

    //toasts can only be shown when notifications are enabled for the app
    public static boolean CanToastsBeShown() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        boolean result = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Log.d("NanoToaster", "CanToastsBeShown: " + result);
        return result;
    }
}
