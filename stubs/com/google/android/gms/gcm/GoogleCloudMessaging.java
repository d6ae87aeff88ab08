// Stand-in for Google Play services' GoogleCloudMessaging (needs Google's services on a device):
// only the token scope that the plug-in passes to InstanceID.getToken.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
