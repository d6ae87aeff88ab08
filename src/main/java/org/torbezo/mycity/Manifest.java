package org.torbezo.mycity;

public final class Manifest
{
    public static final class permission
    {
        /**
         * Permission name made from the org.torbezo.mycity package plus C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE = "org.torbezo.mycity.permission.C2D_MESSAGE";
    }
}
