package org.torbezo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The start: launches NanoActivity as Android launches the app, with Robolectric standing in for
 * the device. The device's part is the app's signing certificate, which Robolectric leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The certificate the device holds for the app's package (test data, made with keytool). */
    public static byte[] certificate() throws IOException {
        try (InputStream in = AppStart.class.getResourceAsStream("certificate.der")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Installs the certificate and builds NanoActivity, not yet created. */
    public static ActivityController<NanoActivity> prepare() throws IOException {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("org.torbezo.mycity");
        info.signatures = new Signature[]{new Signature(certificate())};
        return Robolectric.buildActivity(NanoActivity.class);
    }

    /** Launches NanoActivity: created, started, resumed and visible. */
    public static NanoActivity launch() throws IOException {
        return prepare().setup().get();
    }

    @Test
    public void start() throws IOException {
        ShadowLog.stream = System.out;
        launch();
    }
}
