package org.torbezo.nanoactivity;

public final class R
{

    public static final class color
    {

        public static final int colorAccent = 2131034154;
        public static final int colorPrimary = 2131034155;
        public static final int colorPrimaryDark = 2131034156;
    }


    public static final class string
    {

        public static final int app_name = 2131623968;
    }


    public static final class style
    {

        public static final int AppTheme = 2131689479;
    }

}
