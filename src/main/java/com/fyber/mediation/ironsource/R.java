package com.fyber.mediation.ironsource;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class attr {
		/**
		 * <p>Must be one of the following constant values.</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		 * <tr><td><code>BANNER</code></td><td>0</td><td></td></tr>
		 * <tr><td><code>BANNER_SMART</code></td><td>1</td><td></td></tr>
		 * <tr><td><code>BANNER_THREE_TWO</code></td><td>2</td><td></td></tr>
		 * <tr><td><code>FULL_BANNER</code></td><td>3</td><td></td></tr>
		 * <tr><td><code>LEADERBOARD</code></td><td>4</td><td></td></tr>
		 * <tr><td><code>LARGE_BANNER</code></td><td>5</td><td></td></tr>
		 * <tr><td><code>MEDIUM_RECTANGLE</code></td><td>6</td><td></td></tr>
		 * <tr><td><code>WIDE_SKYSCRAPER</code></td><td>7</td><td></td></tr>
		 * </table>
		 *
		 * @attr name com.google.ads:adSize
		*/
		public static final int adSize = 0x7f030022;
		/**
		 * <p>Must be one or more (separated by '|') of the following constant
		 * values.</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		 * <tr><td><code>BANNER</code></td><td>0x1</td><td></td></tr>
		 * <tr><td><code>BANNER_SMART</code></td><td>0x2</td><td></td></tr>
		 * <tr><td><code>BANNER_THREE_TWO</code></td><td>0x4</td><td></td></tr>
		 * <tr><td><code>FULL_BANNER</code></td><td>0x8</td><td></td></tr>
		 * <tr><td><code>LEADERBOARD</code></td><td>0x10</td><td></td></tr>
		 * <tr><td><code>LARGE_BANNER</code></td><td>0x20</td><td></td></tr>
		 * <tr><td><code>MEDIUM_RECTANGLE</code></td><td>0x40</td><td></td></tr>
		 * <tr><td><code>WIDE_SKYSCRAPER</code></td><td>0x80</td><td></td></tr>
		 * <tr><td><code>FLUID</code></td><td>0x10000</td><td></td></tr>
		 * </table>
		 *
		 * @attr name com.google.ads:adSizes
		*/
		public static final int adSizes = 0x7f030023;
		/**
		 * <p>Must be a string value, which follows Java's standard
		 * <a href="http://java.sun.com/javase/6/docs/api/java/lang/String.html#format(java.lang.String, java.lang.Object[])">format</a>.
		 * For example, "ca-app-pub-0123456789012345/0123456789" is a valid
		 * value.</p>
		 *
		 * @attr name com.google.ads:adUnitId
		*/
		public static final int adUnitId = 0x7f030024;
		/**
			@attr description
			Used by FontFamily to list specifications of a single font file
			inside the family.
		 */
		public static final int font = 0x7f0300ab;
		/**
			@attr description
			The authority to use when requesting a font from a provider.
		 */
		public static final int fontProviderAuthority = 0x7f0300ad;
		/**
			@attr description
			The set of digests to expect when requesting a font from a provider.
			The format is
			array_item (base 64 encoded digest)(':' array_item(base 64 encoded digest))+
			* in which the first digest is the content digest, and the following ones are
			certificate digests.
		 */
		public static final int fontProviderCerts = 0x7f0300ae;
		/**
			@attr description
			If fontProviderAuthority is specified, this attribute can be specified to tell whether
			or not the fetch can be done asynchronously. If set to "async"(default), a
			Typeface object will be returned, which may not yet be loaded. Therefore, if the font
			is not cached, a FontRequestCallback should be registered. If set to "blocking", the
			font request will fail if the fetch takes longer than fontProviderFetchTimeout.
		 */
		public static final int fontProviderFetchStrategy = 0x7f0300af;
		/**
			@attr description
			If fontProviderAuthority is specified, this attribute is specified to indicate the
			timeout to be used for a blocking fetch.
		 */
		public static final int fontProviderFetchTimeout = 0x7f0300b0;
		/**
			@attr description
			The package for the provider to use when requesting a font from a provider.
		 */
		public static final int fontProviderPackage = 0x7f0300b1;
		/**
			@attr description
			The query string to send for a fetch.
		 */
		public static final int fontProviderQuery = 0x7f0300b2;
		/**
			@attr description
			Used by FontFamily to list specifications of a single font file
			inside the family.
		 */
		public static final int fontStyle = 0x7f0300b3;
		/**
			@attr description
			Used by FontFamily to list specifications of a single font file
			inside the family.
		 */
		public static final int fontWeight = 0x7f0300b4;
	}
	public static final class color {
		public static final int notification_action_color_filter=0x7f0500a2;
		public static final int notification_icon_bg_color=0x7f0500a3;

		public static final int notification_material_background_media_default_color=0x7f0500a4;
		public static final int primary_text_default_material_dark=0x7f0500a9;
		public static final int ripple_material_light=0x7f0500ae;
		public static final int secondary_text_default_material_dark=0x7f0500af;
		public static final int secondary_text_default_material_light=0x7f0500b0;
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material=0x7f060064;
		public static final int compat_button_inset_vertical_material=0x7f060065;
		public static final int compat_button_padding_horizontal_material=0x7f060066;
		public static final int compat_button_padding_vertical_material=0x7f060067;
		public static final int compat_control_corner_material=0x7f060068;
		public static final int notification_action_icon_size=0x7f0600b6;
		public static final int notification_action_text_size=0x7f0600b7;
		public static final int notification_big_circle_margin=0x7f0600b8;

		public static final int notification_content_margin_start=0x7f0600b9;
		public static final int notification_large_icon_height=0x7f0600ba;
		public static final int notification_large_icon_width=0x7f0600bb;
		public static final int notification_main_column_padding_top=0x7f0600bc;
		public static final int notification_media_narrow_margin=0x7f0600bd;
		public static final int notification_right_icon_size=0x7f0600be;
		public static final int notification_right_side_padding_top=0x7f0600bf;
		public static final int notification_small_icon_background_padding=0x7f0600c0;
		public static final int notification_small_icon_size_as_large=0x7f0600c1;
        public static final int notification_subtext_size=0x7f0600c2;
        public static final int notification_top_pad=0x7f0600c3;
        public static final int notification_top_pad_large_text=0x7f0600c4;
    }
	public static final class bool {
		public static final int abc_action_bar_embed_tabs=0x7f040000;
	}
	public static final class integer {
		public static final int cancel_button_image_alpha=0x7f090004;
        public static final int google_play_services_version=0x7f090007;
        public static final int status_bar_notification_info_maxnum=0x7f090010;
    }
	public static final class string {
		public static final int s1=0x7f0e00fa;
		public static final int s2=0x7f0e00fb;
		public static final int s3=0x7f0e00fc;
		public static final int s4=0x7f0e00fd;
		public static final int s5=0x7f0e00fe;
		public static final int s6=0x7f0e00ff;
		public static final int s7=0x7f0e0100;
		public static final int common_google_play_services_unknown_issue=0x7f0e0043;
		public static final int status_bar_notification_info_overflow=0x7f0e0102;
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification=0x7f0f0127;
		public static final int TextAppearance_Compat_Notification_Info=0x7f0f0128;
		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0f0129;
		public static final int TextAppearance_Compat_Notification_Line2=0x7f0f012a;
		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0f012b;
		public static final int TextAppearance_Compat_Notification_Media=0x7f0f012c;
		public static final int TextAppearance_Compat_Notification_Time=0x7f0f012d;
		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0f012e;
		public static final int TextAppearance_Compat_Notification_Title=0x7f0f012f;
		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0f0130;
		public static final int Widget_Compat_NotificationActionContainer=0x7f0f01a9;
		public static final int Widget_Compat_NotificationActionText=0x7f0f01aa;
		public static final int Theme_IAPTheme=0x7f0f0156;
	}
	public static final class styleable {		
		public static final int[] AdsAttrs = {
			0x7f030022, 0x7f030023, 0x7f030024
		};
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#adSize}
		  attribute's value can be found in the {@link #AdsAttrs} array.


		  <p>Must be one of the following constant values.</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		  <tr><td><code>BANNER</code></td><td>0</td><td></td></tr>
		  <tr><td><code>BANNER_SMART</code></td><td>1</td><td></td></tr>
		  <tr><td><code>BANNER_THREE_TWO</code></td><td>2</td><td></td></tr>
		  <tr><td><code>FULL_BANNER</code></td><td>3</td><td></td></tr>
		  <tr><td><code>LEADERBOARD</code></td><td>4</td><td></td></tr>
		  <tr><td><code>LARGE_BANNER</code></td><td>5</td><td></td></tr>
		  <tr><td><code>MEDIUM_RECTANGLE</code></td><td>6</td><td></td></tr>
		  <tr><td><code>WIDE_SKYSCRAPER</code></td><td>7</td><td></td></tr>
		  </table>


		  @attr name com.google.ads:adSize
		*/
		public static final int AdsAttrs_adSize = 0;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#adSizes}
		  attribute's value can be found in the {@link #AdsAttrs} array.


		  <p>Must be one or more (separated by '|') of the following constant values.</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		  <tr><td><code>BANNER</code></td><td>0x1</td><td></td></tr>
		  <tr><td><code>BANNER_SMART</code></td><td>0x2</td><td></td></tr>
		  <tr><td><code>BANNER_THREE_TWO</code></td><td>0x4</td><td></td></tr>
		  <tr><td><code>FULL_BANNER</code></td><td>0x8</td><td></td></tr>
		  <tr><td><code>LEADERBOARD</code></td><td>0x10</td><td></td></tr>
		  <tr><td><code>LARGE_BANNER</code></td><td>0x20</td><td></td></tr>
		  <tr><td><code>MEDIUM_RECTANGLE</code></td><td>0x40</td><td></td></tr>
		  <tr><td><code>WIDE_SKYSCRAPER</code></td><td>0x80</td><td></td></tr>
		  <tr><td><code>FLUID</code></td><td>0x10000</td><td></td></tr>
		  </table>


		  @attr name com.google.ads:adSizes
		*/
		public static final int AdsAttrs_adSizes = 1;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#adUnitId}
		  attribute's value can be found in the {@link #AdsAttrs} array.


		  <p>Must be a string value, which follows Java's standard
		  <a href="http://java.sun.com/javase/6/docs/api/java/lang/String.html#format(java.lang.String, java.lang.Object[])">format</a>.
		  For example, "ca-app-pub-0123456789012345/0123456789" is a valid
		  value.</p>


		  @attr name com.google.ads:adUnitId
		*/
		public static final int AdsAttrs_adUnitId = 2;
		/**
		 * Attributes that can be used with a FontFamily.
        * <p>Includes the following attributes:</p>
        * <table>
        * <colgroup align="left" />
        * <colgroup align="left" />
        * <tr><th>Attribute</th><th>Description</th></tr>
        * <tr><td><code>{@link #FontFamily_fontProviderAuthority com.fyber.mediation.ironsource:fontProviderAuthority}</code></td><td>The authority to use when requesting a font from a provider.</td></tr>
        * <tr><td><code>{@link #FontFamily_fontProviderCerts com.fyber.mediation.ironsource:fontProviderCerts}</code></td><td>The set of digests to expect when requesting a font from a provider.</td></tr>
        * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy com.fyber.mediation.ironsource:fontProviderFetchStrategy}</code></td><td>If fontProviderAuthority is specified, this attribute can be specified to tell whether.</td></tr>
        * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout com.fyber.mediation.ironsource:fontProviderFetchTimeout}</code></td><td>If fontProviderAuthority is specified, this attribute is specified to indicate the timeout to be used for a blocking fetch.</td></tr>
        * <tr><td><code>{@link #FontFamily_fontProviderPackage com.fyber.mediation.ironsource:fontProviderPackage}</code></td><td>The package for the provider to use when requesting a font from a provider.</td></tr>
        * <tr><td><code>{@link #FontFamily_fontProviderQuery com.fyber.mediation.ironsource:fontProviderQuery}</code></td><td>The query string to send for a fetch.</td></tr>
        * </table>
        * @see #FontFamily_fontProviderAuthority
        * @see #FontFamily_fontProviderCerts
        * @see #FontFamily_fontProviderFetchStrategy
        * @see #FontFamily_fontProviderFetchTimeout
        * @see #FontFamily_fontProviderPackage
        * @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = {
            0x7f0300ad, 0x7f0300ae, 0x7f0300af, 0x7f0300b0,
            0x7f0300b1, 0x7f0300b2
        };
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontProviderAuthority}
		  attribute's value can be found in the {@link #FontFamily} array.


		  <p>The authority to use when requesting a font from a provider.

		  @attr name com.fyber.mediation.ironsource:fontProviderAuthority
		*/
		public static final int FontFamily_fontProviderAuthority = 0;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontProviderCerts}
		  attribute's value can be found in the {@link #FontFamily} array.


		  <p>The set of digests to expect when requesting a font from a provider.
        The format is
        array_item (base 64 encoded digest)(':' array_item(base 64 encoded digest))+
        * in which the first digest is the content digest, and the following ones are
        certificate digests.

		  @attr name com.fyber.mediation.ironsource:fontProviderCerts
		*/
		public static final int FontFamily_fontProviderCerts = 1;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontProviderFetchStrategy}
		  attribute's value can be found in the {@link #FontFamily} array.


		  <p>If fontProviderAuthority is specified, this attribute can be specified to tell whether
        or not the fetch can be done asynchronously. If set to "async"(default), a
        Typeface object will be returned, which may not yet be loaded. Therefore, if the font
        is not cached, a FontRequestCallback should be registered. If set to "blocking", the
        font request will fail if the fetch takes longer than fontProviderFetchTimeout.

		  @attr name com.fyber.mediation.ironsource:fontProviderFetchStrategy
		*/
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontProviderFetchTimeout}
		  attribute's value can be found in the {@link #FontFamily} array.


		  <p>If fontProviderAuthority is specified, this attribute is specified to indicate the
        timeout to be used for a blocking fetch.

		  @attr name com.fyber.mediation.ironsource:fontProviderFetchTimeout
		*/
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontProviderPackage}
		  attribute's value can be found in the {@link #FontFamily} array.


		  <p>The package for the provider to use when requesting a font from a provider.

		  @attr name com.fyber.mediation.ironsource:fontProviderPackage
		*/
		public static final int FontFamily_fontProviderPackage = 4;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontProviderQuery}
		  attribute's value can be found in the {@link #FontFamily} array.


		  <p>The query string to send for a fetch.

		  @attr name com.fyber.mediation.ironsource:fontProviderQuery
		*/
		public static final int FontFamily_fontProviderQuery = 5;
		/**
		 * Attributes that can be used with a FontFamilyFont.
        * <p>Includes the following attributes:</p>
        * <table>
        * <colgroup align="left" />
        * <colgroup align="left" />
        * <tr><th>Attribute</th><th>Description</th></tr>
        * <tr><td><code>{@link #FontFamilyFont_android_font com.fyber.mediation.ironsource:android_font}</code></td><td>The reference to the font file to be used.</td></tr>
        * <tr><td><code>{@link #FontFamilyFont_android_fontStyle com.fyber.mediation.ironsource:android_fontStyle}</code></td><td>Style of the given font file.</td></tr>
        * <tr><td><code>{@link #FontFamilyFont_android_fontWeight com.fyber.mediation.ironsource:android_fontWeight}</code></td><td>Weight of the given font file.</td></tr>
        * <tr><td><code>{@link #FontFamilyFont_font com.fyber.mediation.ironsource:font}</code></td><td>Used by FontFamily to list specifications of a single font file.</td></tr>
        * <tr><td><code>{@link #FontFamilyFont_fontStyle com.fyber.mediation.ironsource:fontStyle}</code></td><td>Used by FontFamily to list specifications of a single font file.</td></tr>
        * <tr><td><code>{@link #FontFamilyFont_fontWeight com.fyber.mediation.ironsource:fontWeight}</code></td><td>Used by FontFamily to list specifications of a single font file.</td></tr>
        * </table>
        * @see #FontFamilyFont_android_font
        * @see #FontFamilyFont_android_fontStyle
        * @see #FontFamilyFont_android_fontWeight
        * @see #FontFamilyFont_font
        * @see #FontFamilyFont_fontStyle
        * @see #FontFamilyFont_fontWeight
         */
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f0300ab,
            0x7f0300b3, 0x7f0300b4
        };
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#android_font}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  <p>The reference to the font file to be used.

		  @attr name com.fyber.mediation.ironsource:android_font
		*/
		public static final int FontFamilyFont_android_font = 0;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#android_fontStyle}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  <p>Style of the given font file.

		  @attr name com.fyber.mediation.ironsource:android_fontStyle
		*/
		public static final int FontFamilyFont_android_fontStyle = 2;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#android_fontWeight}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  <p>Weight of the given font file.

		  @attr name com.fyber.mediation.ironsource:android_fontWeight
		*/
		public static final int FontFamilyFont_android_fontWeight = 1;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#font}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  <p>Used by FontFamily to list specifications of a single font file
        inside the family.

		  @attr name com.fyber.mediation.ironsource:font
		*/
		public static final int FontFamilyFont_font = 3;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontStyle}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  <p>Used by FontFamily to list specifications of a single font file
        inside the family.

		  @attr name com.fyber.mediation.ironsource:fontStyle
		*/
		public static final int FontFamilyFont_fontStyle = 4;
		/**
		  <p>This symbol is the offset where the {@link com.fyber.mediation.ironsource.R.attr#fontWeight}
		  attribute's value can be found in the {@link #FontFamilyFont} array.


		  <p>Used by FontFamily to list specifications of a single font file
        inside the family.

		  @attr name com.fyber.mediation.ironsource:fontWeight
		*/
		public static final int FontFamilyFont_fontWeight = 5;
	};
	public static final class layout {
		public static final int notification_action=0x7f0a0071;
		public static final int notification_action_tombstone=0x7f0a0072;
		public static final int notification_media_action=0x7f0a0073;
		public static final int notification_media_cancel_action=0x7f0a0074;
		public static final int notification_template_big_media=0x7f0a0075;
		public static final int notification_template_big_media_custom=0x7f0a0076;
		public static final int notification_template_big_media_narrow=0x7f0a0077;
		public static final int notification_template_big_media_narrow_custom=0x7f0a0078;
		public static final int notification_template_custom_big=0x7f0a0079;
		public static final int notification_template_icon_group=0x7f0a007a;
		public static final int notification_template_lines_media=0x7f0a007b;
		public static final int notification_template_media=0x7f0a007c;
		public static final int notification_template_media_custom=0x7f0a007d;
		public static final int notification_template_part_chronometer=0x7f0a007e;
		public static final int notification_template_part_time=0x7f0a007f;
	}
	public static final class drawable {
		public static final int notification_action_background=0x7f0700ea;
		public static final int notification_bg=0x7f0700eb;
		public static final int notification_bg_low=0x7f0700ec;
		public static final int notification_bg_low_normal=0x7f0700ed;
		public static final int notification_bg_low_pressed=0x7f0700ee;
		public static final int notification_bg_normal=0x7f0700ef;
		public static final int notification_bg_normal_pressed=0x7f0700f0;
		public static final int notification_icon_background=0x7f0700f1;
		public static final int notification_template_icon_bg=0x7f0700f2;
		public static final int notification_template_icon_low_bg=0x7f0700f3;
		public static final int notification_tile_bg=0x7f0700f4;
		public static final int notify_panel_notification_icon_bg=0x7f0700f5;
	}
	public static final class id {
		public static final int action0=0x7f080006;
		public static final int action_container=0x7f080012;
		public static final int action_divider=0x7f080014;
		public static final int action_image=0x7f080015;
		public static final int action_text=0x7f08001b;
		public static final int actions=0x7f08001c;
		public static final int async=0x7f080037;
		public static final int blocking=0x7f080041;
		public static final int cancel_action=0x7f080053;
		public static final int chronometer=0x7f08005a;
		public static final int end_padder=0x7f08008e;
		public static final int forever=0x7f0800a3;
		public static final int icon=0x7f0800d4;
		public static final int icon_group=0x7f0800d6;
		public static final int info=0x7f0800dd;
		public static final int italic=0x7f0800e1;
		public static final int line1=0x7f0800e8;
		public static final int line3=0x7f0800e9;
		public static final int media_actions=0x7f0800f3;
		public static final int normal=0x7f080104;
		public static final int notification_background=0x7f080105;
		public static final int notification_main_column=0x7f080106;
		public static final int notification_main_column_container=0x7f080107;
		public static final int right_icon=0x7f08012c;
		public static final int right_side=0x7f08012d;
		public static final int status_bar_latest_event_content=0x7f080169;
		public static final int text=0x7f080172;
		public static final int text2=0x7f080173;
		public static final int time=0x7f08017b;
		public static final int title=0x7f08017c;
	}
}
