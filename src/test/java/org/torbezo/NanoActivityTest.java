/*
 * Checks what NanoActivity does on launch: it clears the show-when-locked and turn-screen-on
 * window flags set before creation, and it logs once the Base64 SHA-1 key hash of the signing
 * certificate that AppStart installs.
 */
package org.torbezo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NanoActivityTest {
    /**
     * These are WindowManager.LayoutParams' FLAG_SHOW_WHEN_LOCKED (0x80000) and
     * FLAG_TURN_SCREEN_ON (0x200000).
     */
    private static final int SHOW_WHEN_LOCKED_AND_TURN_SCREEN_ON = 0x80000 | 0x200000;

    @Test
    public void launchClearsTheLockFlagsAndLogsTheKeyHashOfTheCertificate() throws Exception {
        ActivityController<NanoActivity> controller = AppStart.prepare();
        // Flags are added before setup creates the activity, so clearing them must happen during
        // launch.
        controller.get().getWindow().addFlags(SHOW_WHEN_LOCKED_AND_TURN_SCREEN_ON);

        NanoActivity activity = controller.setup().get();

        assertEquals(0, activity.getWindow().getAttributes().flags & SHOW_WHEN_LOCKED_AND_TURN_SCREEN_ON);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KeyHash:");
        assertEquals(1, logs.size());
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(AppStart.certificate());
        // The expected message is the Base64 text of the certificate's SHA-1 digest followed by a
        // newline.
        assertEquals(Base64.getEncoder().encodeToString(sha1) + "\n", logs.get(0).msg);
    }
}
