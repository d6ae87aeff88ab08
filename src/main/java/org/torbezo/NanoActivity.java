/*
 * On creation, this Unity player activity stops its window from showing over the lock screen or
 * waking the screen. It then logs Base64 SHA-1 hashes of the signing certificates of the
 * org.torbezo.mycity package. Lookup or digest failures are logged, and creation continues.
 */
package org.torbezo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NanoActivity
        extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so any such flags set there are cleared too.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Log the key hash of each signing certificate
        try {
            // Without GET_SIGNATURES the signatures array is not filled in.
            PackageInfo info = getPackageManager().getPackageInfo("org.torbezo.mycity", PackageManager.GET_SIGNATURES);

            // The package name is fixed, so this reports that package's certificates, not
            // necessarily this app's.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the logged text with a newline.
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KeyHash", "Error getting KeyHash: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("KeyHash", "Error getting KeyHash: " + e.getMessage());
        }
    }

    /**
     * Adds nothing beyond the Unity player's onStart.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }
}
