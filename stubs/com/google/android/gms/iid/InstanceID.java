// Stand-in for Google Play services' InstanceID (needs Google's registration service on a device):
// one random id per app instance, kept in its preferences, and tokens derived from it and the
// arguments.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class InstanceID {
    private final String mId;

    private InstanceID(String id) {
        mId = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = new BigInteger(64, new SecureRandom()).toString(16);
            prefs.edit().putString("id", id).apply();
        }
        return new InstanceID(id);
    }

    /** A registration token for the sender and scope; a missing sender fails as a registration would. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((mId + "|" + authorizedEntity + "|" + scope).getBytes("UTF-8"));
            return mId + ":" + Base64.encodeToString(md.digest(), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
