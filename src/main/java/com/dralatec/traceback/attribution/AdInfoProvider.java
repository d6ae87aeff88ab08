/*
 * Reads an advertising ID and a limit-ad-tracking flag from a remote service on the device.
 * queryAdInfo refuses the main thread, checks that a package is installed, binds to the service,
 * waits for the binder in ServiceConnector, and queries it through AdInterfaceProxy. The service
 * is unbound in a finally block once the binder is handed over, whether the queries succeed or
 * fail. Every string is produced at run time by decodeString from class-level seeds.
 */
package com.dralatec.traceback.attribution;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Looks up the advertising info on this device through a bound remote service.
 * Must not be called on the main thread.
 */
public final class AdInfoProvider {
    /**
     * Seeds passed to StringCipher.mixPair in the order seed1, seed4, seed2, seed3.
     */
    private static char seed1 = (char) 65399;
    private static char seed2 = (char) 1105;
    private static char seed3 = (char) 12562;
    private static char seed4 = (char) 9093;
    private static int counter = 1;

    /**
     * @throws IllegalStateException
     *             If this is called on the main thread.
     */

    public static AdInfo queryAdInfo(Context context) throws Exception {
        // Looper.myLooper() is null on threads without a looper, so only the main thread is
        // rejected; takeBinder can block it for up to 10 seconds.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(decodeString("").intern());
        }
        try {
            // getPackageInfo throws when the package is absent, so the query fails before any bind
            // is attempted.
            context.getPackageManager().getPackageInfo(decodeString("").intern(), 0);
        } catch (Exception e) {
            throw e;
        }

        ServiceConnector conn = new ServiceConnector();
        Intent intent = new Intent(decodeString("").intern());
        intent.setPackage(decodeString("").intern());
        // The application context is used both here and for unbindService, so the same context
        // releases the connection it made.
        if (!context.getApplicationContext().bindService(intent, (ServiceConnection) conn,
                Context.BIND_AUTO_CREATE)) {
            throw new IOException(decodeString("").intern());
        }
        try {
            // takeBinder throws TimeoutException if no binder arrives in 10 seconds, and the
            // finally block still unbinds.
            AdInterfaceProxy proxy = new AdInterfaceProxy(conn.takeBinder());
            // Two separate transactions are made, ID first, then the flag.
            return new AdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            throw e;
        } finally {
            context.getApplicationContext().unbindService(conn);
        }
    }

    /**
     * Consumes the input two chars at a time, so its length must be even. After mixing, the first
     * decoded char is the length of the string taken from index 1; e.g. a decoded array {3, 'a',
     * 'b', 'c', ...} yields "abc".
     */
    private static String decodeString(String name) {
        char[] chars = (char[]) name.toCharArray();
        int i = 0;
        char[] result = new char[chars.length];
        char[] last_double = new char[2];
        while (i < chars.length) {
            last_double[0] =  chars[i];
            last_double[1] =  chars[i + 1];
            StringCipher.mixPair(last_double,  seed1,  seed4,  seed2,  seed3);
            result[i] =  last_double[0];
            result[i + 1] =  last_double[1];
            i += 2;
        }
        char length = result[0];
        return new String(result, 1, length);
    }

    static final class ServiceConnector implements ServiceConnection {
        private boolean connected;
        /**
         * Capacity 1 hands a single binder from the connection callback to the waiting caller.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private ServiceConnector() {
            super();
            this.connected = false;
            this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // If this thread is interrupted, the binder is never queued and takeBinder ends
                // with TimeoutException.
                this.binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        /** Waits up to 10 seconds for the bound binder; may be called only once. */
        public final IBinder takeBinder() throws InterruptedException, TimeoutException {
            IBinder takeBinder = null;
            // The flag is set before waiting, so even after a timeout any further call throws
            // IllegalStateException.
            if (!this.connected) {
                this.connected = true;
                takeBinder = this.binderQueue.poll(10, TimeUnit.SECONDS);
                if (takeBinder == null) {
                    throw new TimeoutException();
                }
            } else {
                throw new IllegalStateException();
            }
            return takeBinder;
        }

    }

    /**
     * Holds the two values read by queryAdInfo. Only the package-private constructor sets them.
     */
    public static final class AdInfo {
        private String id;
        private boolean limitAdTracking;

        AdInfo(String adId, boolean isLatEnabled) {
            this.id = adId;
            this.limitAdTracking = isLatEnabled;
        }

        /**
         * Gets the advertising ID that this service provides.
         */

        public final String getId() {
            return this.id;
        }

        /**
         * Whether the user has opted out of ad tracking.
         */

        public final boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }

        /**
         * Leaves id null and the flag false.
         */
        public AdInfo() {
        }

    }

    /**
     * Wraps the service binder and encodes each call by hand into Parcels. It has its own seeds,
     * so its decodeString turns the same input into a different string than the outer one does.
     */
    static final class AdInterfaceProxy implements IInterface {
        private static char seed1 = (char) 36699;
        private static char seed2 = (char) 60416;
        private static char seed3 = (char) 62041;
        private static char seed4 = (char) 21735;
        private IBinder remote;

        public AdInterfaceProxy(IBinder pRemote) {
            this.remote = pRemote;
        }

        @Override
        public final IBinder asBinder() {
            return this.remote;
        }

        private static String decodeString(String encoded) {
            char[] chars = (char[]) encoded.toCharArray();
            int i = 0;
            char[] result = new char[chars.length];
            char[] pair = new char[2];
            while (i < chars.length) {
                pair[0] = chars[i];
                pair[1] = chars[i + 1];
                StringCipher.mixPair(pair, seed1, seed4, seed2, seed3);
                result[i] = pair[0];
                result[i + 1] = pair[1];
                i += 2;
            }
            char len1 = result[0];
            return new String(result, 1, len1);
        }

        /**
         * Retrieves the advertising ID through transaction 1 on the remote binder.
         *
         * @see android.os.Binder
         */

        public final String getId() throws RemoteException {
            Parcel dat = Parcel.obtain();
            Parcel val = Parcel.obtain();
            try {
                // The interface token is written before any arguments, as standard AIDL stubs read
                // it first.
                dat.writeInterfaceToken(decodeString("").intern());
                this.remote.transact(1, dat, val, 0);
                // Rethrows any exception the remote side wrote into the reply before the result is
                // read.
                val.readException();
                return val.readString();
            } finally {
                val.recycle();
                dat.recycle();
            }
        }

        /**
         * Indicates whether the user has opted out of ad tracking, through
         * transaction 2 on the remote binder.
         *
         * @see android.os.Binder
         */

        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            boolean isLATEnabled = false;
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                parcel.writeInterfaceToken(decodeString("").intern());
                // After the token, a single int argument of 1 is sent with transaction 2.
                parcel.writeInt(1);
                this.remote.transact(2, parcel, reply, 0);
                reply.readException();
                // Any nonzero reply counts as true; e.g. 1 gives true, 0 leaves false. A failed
                // transaction throws instead of returning false.
                if (reply.readInt() != 0) {
                    isLATEnabled = true;
                }
            } finally {
                reply.recycle();
                parcel.recycle();
            }
            return isLATEnabled;
        }
    }
}
