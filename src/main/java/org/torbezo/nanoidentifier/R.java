package org.torbezo.nanoidentifier;

public final class R
{

    public static final class attr
    {

        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
        public static final int buttonSize = 2130903114;
        public static final int circleCrop = 2130903127;
        public static final int colorScheme = 2130903144;
        public static final int imageAspectRatio = 2130903290;
        public static final int imageAspectRatioAdjust = 2130903291;
        public static final int scopeUris = 2130903365;
    }


    public static final class color
    {

        public static final int colorAccent = 2131034154;
        public static final int colorPrimary = 2131034155;
        public static final int colorPrimaryDark = 2131034156;
        public static final int common_google_signin_btn_text_dark = 2131034178;
        public static final int common_google_signin_btn_text_dark_default = 2131034179;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034180;
        public static final int common_google_signin_btn_text_dark_focused = 2131034181;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034182;
        public static final int common_google_signin_btn_text_light = 2131034183;
        public static final int common_google_signin_btn_text_light_default = 2131034184;
        public static final int common_google_signin_btn_text_light_disabled = 2131034185;
        public static final int common_google_signin_btn_text_light_focused = 2131034186;
        public static final int common_google_signin_btn_text_light_pressed = 2131034187;
        public static final int common_google_signin_btn_tint = 2131034188;
    }


    public static final class drawable
    {

        public static final int common_full_open_on_phone = 2131165319;
        public static final int common_google_signin_btn_icon_dark = 2131165320;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165321;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165322;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165323;
        public static final int common_google_signin_btn_icon_disabled = 2131165324;
        public static final int common_google_signin_btn_icon_light = 2131165325;
        public static final int common_google_signin_btn_icon_light_focused = 2131165326;
        public static final int common_google_signin_btn_icon_light_normal = 2131165327;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165328;
        public static final int common_google_signin_btn_text_dark = 2131165329;
        public static final int common_google_signin_btn_text_dark_focused = 2131165330;
        public static final int common_google_signin_btn_text_dark_normal = 2131165331;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165332;
        public static final int common_google_signin_btn_text_disabled = 2131165333;
        public static final int common_google_signin_btn_text_light = 2131165334;
        public static final int common_google_signin_btn_text_light_focused = 2131165335;
        public static final int common_google_signin_btn_text_light_normal = 2131165336;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165337;
        public static final int googleg_disabled_color_18 = 2131165344;
        public static final int googleg_standard_color_18 = 2131165345;
        public static final int ic_launcher_background = 2131165406;
        public static final int ic_launcher_foreground = 2131165407;
    }


    public static final class id
    {

        public static final int adjust_height = 2131230752;
        public static final int adjust_width = 2131230753;
        public static final int auto = 2131230782;
        public static final int button = 2131230789;
        public static final int center = 2131230805;
        public static final int dark = 2131230842;
        public static final int date = 2131230843;
        public static final int icon_only = 2131230935;
        public static final int light = 2131230950;
        public static final int none = 2131230979;
        public static final int normal = 2131230980;
        public static final int radio = 2131231005;
        public static final int standard = 2131231079;
        public static final int text = 2131231090;
        public static final int text2 = 2131231091;
        public static final int toolbar = 2131231105;
        public static final int wide = 2131231138;
        public static final int wrap_content = 2131231140;
    }


    public static final class integer
    {

        public static final int google_play_services_version = 2131296263;
    }


    public static final class mipmap
    {

        public static final int ic_launcher = 2131492866;
        public static final int ic_launcher_round = 2131492869;
    }


    public static final class string
    {

        public static final int app_name = 2131623968;
        public static final int common_google_play_services_enable_button = 2131623996;
        public static final int common_google_play_services_enable_text = 2131623997;
        public static final int common_google_play_services_enable_title = 2131623998;
        public static final int common_google_play_services_install_button = 2131623999;
        public static final int common_google_play_services_install_text = 2131624000;
        public static final int common_google_play_services_install_title = 2131624001;
        public static final int common_google_play_services_notification_ticker = 2131624002;
        public static final int common_google_play_services_unknown_issue = 2131624003;
        public static final int common_google_play_services_unsupported_text = 2131624004;
        public static final int common_google_play_services_update_button = 2131624005;
        public static final int common_google_play_services_update_text = 2131624006;
        public static final int common_google_play_services_update_title = 2131624007;
        public static final int common_google_play_services_updating_text = 2131624008;
        public static final int common_google_play_services_wear_update_text = 2131624009;
        public static final int common_open_on_phone = 2131624010;
        public static final int common_signin_button_text = 2131624011;
        public static final int common_signin_button_text_long = 2131624012;
        public static final int gcm_fallback_notification_channel_label = 2131624016;
        public static final int s1 = 2131624186;
        public static final int s2 = 2131624187;
        public static final int s3 = 2131624188;
        public static final int s4 = 2131624189;
        public static final int s5 = 2131624190;
        public static final int s6 = 2131624191;
        public static final int s7 = 2131624192;
    }


    public static final class style
    {

        public static final int Theme_IAPTheme = 2131689814;
    }


    public static final class styleable
    {

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int AdsAttrs[] = {
                2130903074, 2130903075, 2130903076
        };
        public static final int LoadingImageView[] = {
                2130903127, 2130903290, 2130903291
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton[] = {
                2130903114, 2130903144, 2130903365
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

}
