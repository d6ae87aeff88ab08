// Stand-in for Google Play services' AdvertisingIdClient (the real one needs Google-signed Play
// services on the device): reads the device's advertising id and limit-ad-tracking flag from the
// Settings.Secure values "advertising_id" and "limit_ad_tracking".
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
    throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, "advertising_id");
        if (id == null || id.length() == 0) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) == 1);
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }
}
