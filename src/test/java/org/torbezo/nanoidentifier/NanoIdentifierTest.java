/*
 * Checks NanoIdentifier's two static getters against values placed in Settings.Secure: getUDID
 * gives the Android id and keeps it for the process, and swaps one listed value for a random hex
 * id. getIFA gives the advertising id, or null when limit-ad-tracking is set. Before each test the
 * kept static values are reset by reflection, since NanoIdentifier keeps them across tests.
 */
package org.torbezo.nanoidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.torbezo.AppStart;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NanoIdentifierTest {
    private ContentResolver resolver;

    @Before
    public void launchWithNothingKept() throws Exception {
        resolver = AppStart.launch().getContentResolver();
        // A new process: the kept values start empty again.
        for (String name : new String[]{"sAndroidID", "sAndroidIFA"}) {
            Field field = NanoIdentifier.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "");
        }
    }

    @Test
    public void getUDIDReturnsTheAndroidIdAndKeepsItForTheProcess() {
        Settings.Secure.putString(resolver, "android_id", "3f1c2a9b7d6e5f40");
        assertEquals("3f1c2a9b7d6e5f40", NanoIdentifier.getUDID());

        // The second value is never seen, because the first result is kept for the rest of the
        // process.
        Settings.Secure.putString(resolver, "android_id", "0a1b2c3d4e5f6071");
        assertEquals("3f1c2a9b7d6e5f40", NanoIdentifier.getUDID());
    }

    @Test
    public void getUDIDReplacesTheGenericAndroidIdWithARandomHexId() {
        Settings.Secure.putString(resolver, "android_id", "9774d56d682e549c");
        String udid = NanoIdentifier.getUDID();
        assertNotEquals("9774d56d682e549c", udid);
        // The replacement must be 1 to 16 lowercase hex digits and differ from the listed value.
        assertTrue(udid, udid.matches("[0-9a-f]{1,16}"));
    }

    @Test
    public void getIFAReturnsTheAdvertisingIdWhenTrackingIsNotLimited() throws Exception {
        // The test's AdvertisingIdClient reads these two settings, so they stand for the device's
        // advertising state.
        Settings.Secure.putString(resolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", NanoIdentifier.getIFA());
    }

    @Test
    public void getIFAReturnsNullWhenTrackingIsLimited() throws Exception {
        Settings.Secure.putString(resolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        assertNull(NanoIdentifier.getIFA());
        // A second call must also give null, so a limited result is not kept and turned into an id
        // later.
        assertNull(NanoIdentifier.getIFA());
    }
}
