/*
 * Returns two device identifiers through static methods, using UnityPlayer.currentActivity as
 * context and caching each in a static field. getUDID gives the Android id, or random hex when
 * that id is null, the generic value, or under 15 characters. getIFA gives the advertising id, or
 * null when ad tracking is limited, and passes Play services and I/O errors to its caller.
 */
package org.torbezo.nanoidentifier;

import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class NanoIdentifier
{

    private static final String GALAXYTAB_GENERIC_ANDROID_ID = "9774d56d682e549c";
    private static String sAndroidID = "";
    private static String sAndroidIFA = "";

    public NanoIdentifier()
    {
    }

    public static String getUDID()
    {
        if(sAndroidID.length() == 0) {
            sAndroidID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Fall back to a random id when the Android id is missing, generic or too short
            if(sAndroidID == null || sAndroidID.equals(GALAXYTAB_GENERIC_ANDROID_ID) || sAndroidID.length() < 15) {
                SecureRandom random = new SecureRandom();
                // These are 64 random bits in hex; leading zeros are dropped, so a value below
                // 2^60 yields 15 or fewer digits.
                sAndroidID = (new BigInteger(64, random)).toString(16);
            }
        }
        return sAndroidID;
    }

    public static String getIFA()
    throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException
    {
        // A null value also triggers a query, so a limited-tracking result is never cached.
        if(sAndroidIFA == null || sAndroidIFA.length() == 0) {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
            if(!adInfo.isLimitAdTrackingEnabled()) {
                sAndroidIFA = adInfo.getId();
            } else {
                sAndroidIFA = null;
            }
        }
        return sAndroidIFA;
    }
}
