package com.google.firebase.appcheck;

/**
 * Resource ID table with one nested class per resource type. The fields are public static but not
 * final, so they are not compile-time constants: code reading them gets the current value at run
 * time rather than a copy inlined when that code was compiled.
 */
public final class R {

    /**
     * No instances are ever created; only the static fields are used.
     */
    private R() {
    }

    /**
     * Attribute IDs. The styleable arrays repeat several of these numbers as literals, so a value
     * changed here must also change there.
     */
    public static final class attr {

        public static int alpha = 2130968621;
        public static int buttonSize = 2130968721;
        public static int circleCrop = 2130968781;
        public static int colorScheme = 2130968855;
        public static int coordinatorLayoutStyle = 2130968903;
        public static int font = 2130969077;
        public static int fontProviderAuthority = 2130969079;
        public static int fontProviderCerts = 2130969080;
        public static int fontProviderFetchStrategy = 2130969082;
        public static int fontProviderFetchTimeout = 2130969083;
        public static int fontProviderPackage = 2130969084;
        public static int fontProviderQuery = 2130969085;
        public static int fontStyle = 2130969087;
        public static int fontVariationSettings = 2130969088;
        public static int fontWeight = 2130969089;
        public static int imageAspectRatio = 2130969131;
        public static int imageAspectRatioAdjust = 2130969132;
        public static int keylines = 2130969183;
        public static int layout_anchor = 2130969194;
        public static int layout_anchorGravity = 2130969195;
        public static int layout_behavior = 2130969196;
        public static int layout_dodgeInsetEdges = 2130969245;
        public static int layout_insetEdge = 2130969255;
        public static int layout_keyline = 2130969256;
        public static int scopeUris = 2130969500;
        public static int statusBarBackground = 2130969579;
        public static int ttcIndex = 2130969776;

        private attr() {
        }
    }

    /**
     * Color resource IDs. A field holds only the ID; the color itself is resolved from resources
     * at run time.
     */
    public static final class color {

        public static int common_google_signin_btn_text_dark = 2131099715;
        public static int common_google_signin_btn_text_dark_default = 2131099716;
        public static int common_google_signin_btn_text_dark_disabled = 2131099717;
        public static int common_google_signin_btn_text_dark_focused = 2131099718;
        public static int common_google_signin_btn_text_dark_pressed = 2131099719;
        public static int common_google_signin_btn_text_light = 2131099720;
        public static int common_google_signin_btn_text_light_default = 2131099721;
        public static int common_google_signin_btn_text_light_disabled = 2131099722;
        public static int common_google_signin_btn_text_light_focused = 2131099723;
        public static int common_google_signin_btn_text_light_pressed = 2131099724;
        public static int common_google_signin_btn_tint = 2131099725;
        public static int notification_action_color_filter = 2131100413;
        public static int notification_icon_bg_color = 2131100414;
        public static int ripple_material_light = 2131100428;
        public static int secondary_text_default_material_light = 2131100430;

        private color() {
        }
    }

    /**
     * Dimension resource IDs, not pixel sizes. The actual size is resolved from resources for the
     * current display.
     */
    public static final class dimen {

        public static int compat_button_inset_horizontal_material = 2131165272;
        public static int compat_button_inset_vertical_material = 2131165273;
        public static int compat_button_padding_horizontal_material = 2131165274;
        public static int compat_button_padding_vertical_material = 2131165275;
        public static int compat_control_corner_material = 2131165276;
        public static int compat_notification_large_icon_max_height = 2131165277;
        public static int compat_notification_large_icon_max_width = 2131165278;
        public static int notification_action_icon_size = 2131165938;
        public static int notification_action_text_size = 2131165939;
        public static int notification_big_circle_margin = 2131165940;
        public static int notification_content_margin_start = 2131165941;
        public static int notification_large_icon_height = 2131165942;
        public static int notification_large_icon_width = 2131165943;
        public static int notification_main_column_padding_top = 2131165944;
        public static int notification_media_narrow_margin = 2131165945;
        public static int notification_right_icon_size = 2131165946;
        public static int notification_right_side_padding_top = 2131165947;
        public static int notification_small_icon_background_padding = 2131165948;
        public static int notification_small_icon_size_as_large = 2131165949;
        public static int notification_subtext_size = 2131165950;
        public static int notification_top_pad = 2131165951;
        public static int notification_top_pad_large_text = 2131165952;

        private dimen() {
        }
    }

    /**
     * The numbers are not contiguous: 2131230876 is followed by 2131230883, and 2131231014 by
     * 2131231016. A neighbouring drawable ID can't be found by adding one.
     */
    public static final class drawable {

        public static int common_full_open_on_phone = 2131230858;
        public static int common_google_signin_btn_icon_dark = 2131230859;
        public static int common_google_signin_btn_icon_dark_focused = 2131230860;
        public static int common_google_signin_btn_icon_dark_normal = 2131230861;
        public static int common_google_signin_btn_icon_dark_normal_background = 2131230862;
        public static int common_google_signin_btn_icon_disabled = 2131230863;
        public static int common_google_signin_btn_icon_light = 2131230864;
        public static int common_google_signin_btn_icon_light_focused = 2131230865;
        public static int common_google_signin_btn_icon_light_normal = 2131230866;
        public static int common_google_signin_btn_icon_light_normal_background = 2131230867;
        public static int common_google_signin_btn_text_dark = 2131230868;
        public static int common_google_signin_btn_text_dark_focused = 2131230869;
        public static int common_google_signin_btn_text_dark_normal = 2131230870;
        public static int common_google_signin_btn_text_dark_normal_background = 2131230871;
        public static int common_google_signin_btn_text_disabled = 2131230872;
        public static int common_google_signin_btn_text_light = 2131230873;
        public static int common_google_signin_btn_text_light_focused = 2131230874;
        public static int common_google_signin_btn_text_light_normal = 2131230875;
        public static int common_google_signin_btn_text_light_normal_background = 2131230876;
        public static int googleg_disabled_color_18 = 2131230883;
        public static int googleg_standard_color_18 = 2131230884;
        public static int notification_action_background = 2131231007;
        public static int notification_bg = 2131231008;
        public static int notification_bg_low = 2131231009;
        public static int notification_bg_low_normal = 2131231010;
        public static int notification_bg_low_pressed = 2131231011;
        public static int notification_bg_normal = 2131231012;
        public static int notification_bg_normal_pressed = 2131231013;
        public static int notification_icon_background = 2131231014;
        public static int notification_template_icon_bg = 2131231016;
        public static int notification_template_icon_low_bg = 2131231017;
        public static int notification_tile_bg = 2131231018;
        public static int notify_panel_notification_icon_bg = 2131231019;

        private drawable() {
        }
    }

    /**
     * IDs for views and view tags. accessibility_custom_action_0 to _31 are numbered in name order
     * (0, 1, 10, 11, ..., 19, 2, 20, ...), not numeric order. Action n is therefore not the ID of
     * action 0 plus n.
     */
    public static final class id {

        public static int accessibility_action_clickable_span = 2131296271;
        public static int accessibility_custom_action_0 = 2131296272;
        public static int accessibility_custom_action_1 = 2131296273;
        public static int accessibility_custom_action_10 = 2131296274;
        public static int accessibility_custom_action_11 = 2131296275;
        public static int accessibility_custom_action_12 = 2131296276;
        public static int accessibility_custom_action_13 = 2131296277;
        public static int accessibility_custom_action_14 = 2131296278;
        public static int accessibility_custom_action_15 = 2131296279;
        public static int accessibility_custom_action_16 = 2131296280;
        public static int accessibility_custom_action_17 = 2131296281;
        public static int accessibility_custom_action_18 = 2131296282;
        public static int accessibility_custom_action_19 = 2131296283;
        public static int accessibility_custom_action_2 = 2131296284;
        public static int accessibility_custom_action_20 = 2131296285;
        public static int accessibility_custom_action_21 = 2131296286;
        public static int accessibility_custom_action_22 = 2131296287;
        public static int accessibility_custom_action_23 = 2131296288;
        public static int accessibility_custom_action_24 = 2131296289;
        public static int accessibility_custom_action_25 = 2131296290;
        public static int accessibility_custom_action_26 = 2131296291;
        public static int accessibility_custom_action_27 = 2131296292;
        public static int accessibility_custom_action_28 = 2131296293;
        public static int accessibility_custom_action_29 = 2131296294;
        public static int accessibility_custom_action_3 = 2131296295;
        public static int accessibility_custom_action_30 = 2131296296;
        public static int accessibility_custom_action_31 = 2131296297;
        public static int accessibility_custom_action_4 = 2131296298;
        public static int accessibility_custom_action_5 = 2131296299;
        public static int accessibility_custom_action_6 = 2131296300;
        public static int accessibility_custom_action_7 = 2131296301;
        public static int accessibility_custom_action_8 = 2131296302;
        public static int accessibility_custom_action_9 = 2131296303;
        public static int action_container = 2131296315;
        public static int action_divider = 2131296317;
        public static int action_image = 2131296319;
        public static int action_text = 2131296331;
        public static int actions = 2131296332;
        public static int adjust_height = 2131296343;
        public static int adjust_width = 2131296344;
        public static int async = 2131296357;
        public static int auto = 2131296358;
        public static int blocking = 2131296380;
        public static int bottom = 2131296382;
        public static int chronometer = 2131296428;
        public static int dark = 2131296482;
        public static int dialog_button = 2131296502;
        public static int end = 2131296548;
        public static int forever = 2131296603;
        public static int icon = 2131296632;
        public static int icon_group = 2131296633;
        public static int icon_only = 2131296634;
        public static int info = 2131296646;
        public static int italic = 2131296652;
        public static int left = 2131296663;
        public static int light = 2131296667;
        public static int line1 = 2131296668;
        public static int line3 = 2131296669;
        public static int none = 2131296810;
        public static int normal = 2131296811;
        public static int notification_background = 2131296825;
        public static int notification_main_column = 2131296826;
        public static int notification_main_column_container = 2131296827;
        public static int right = 2131296916;
        public static int right_icon = 2131296918;
        public static int right_side = 2131296919;
        public static int standard = 2131297003;
        public static int start = 2131297004;
        public static int tag_accessibility_actions = 2131297065;
        public static int tag_accessibility_clickable_spans = 2131297066;
        public static int tag_accessibility_heading = 2131297067;
        public static int tag_accessibility_pane_title = 2131297068;
        public static int tag_screen_reader_focusable = 2131297073;
        public static int tag_transition_group = 2131297076;
        public static int tag_unhandled_key_event_manager = 2131297077;
        public static int tag_unhandled_key_listeners = 2131297078;
        public static int text = 2131297099;
        public static int text2 = 2131297100;
        public static int time = 2131297115;
        public static int title = 2131297117;
        public static int top = 2131297131;
        public static int wide = 2131297209;

        private id() {
        }
    }

    /**
     * google_play_services_version holds the ID of an integer resource, not a version number.
     */
    public static final class integer {

        public static int google_play_services_version = 2131361800;
        public static int status_bar_notification_info_maxnum = 2131361860;

        private integer() {
        }
    }

    /**
     * Layout resource IDs, used when inflating the notification and dialog layouts named here.
     */
    public static final class layout {

        public static int custom_dialog = 2131492909;
        public static int notification_action = 2131493038;
        public static int notification_action_tombstone = 2131493039;
        public static int notification_template_custom_big = 2131493040;
        public static int notification_template_icon_group = 2131493041;
        public static int notification_template_part_chronometer = 2131493042;
        public static int notification_template_part_time = 2131493043;

        private layout() {
        }
    }

    /**
     * Raw resource ID.
     */
    public static final class raw {

        public static int firebase_common_keep = 2131820544;

        private raw() {
        }
    }

    /**
     * String resource IDs. The text comes from resources at run time, so it follows the device
     * locale.
     */
    public static final class string {

        public static int common_google_play_services_enable_button = 2131886135;
        public static int common_google_play_services_enable_text = 2131886136;
        public static int common_google_play_services_enable_title = 2131886137;
        public static int common_google_play_services_install_button = 2131886138;
        public static int common_google_play_services_install_text = 2131886139;
        public static int common_google_play_services_install_title = 2131886140;
        public static int common_google_play_services_notification_channel_name = 2131886141;
        public static int common_google_play_services_notification_ticker = 2131886142;
        public static int common_google_play_services_unknown_issue = 2131886143;
        public static int common_google_play_services_unsupported_text = 2131886144;
        public static int common_google_play_services_update_button = 2131886145;
        public static int common_google_play_services_update_text = 2131886146;
        public static int common_google_play_services_update_title = 2131886147;
        public static int common_google_play_services_updating_text = 2131886148;
        public static int common_google_play_services_wear_update_text = 2131886149;
        public static int common_open_on_phone = 2131886150;
        public static int common_signin_button_text = 2131886151;
        public static int common_signin_button_text_long = 2131886152;
        public static int status_bar_notification_info_overflow = 2131886406;

        private string() {
        }
    }

    /**
     * Style resource IDs for notification text and widgets.
     */
    public static final class style {

        public static int TextAppearance_Compat_Notification = 2131952066;
        public static int TextAppearance_Compat_Notification_Info = 2131952067;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952068;
        public static int TextAppearance_Compat_Notification_Time = 2131952069;
        public static int TextAppearance_Compat_Notification_Title = 2131952070;
        public static int Widget_Compat_NotificationActionContainer = 2131952426;
        public static int Widget_Compat_NotificationActionText = 2131952427;
        public static int Widget_Support_CoordinatorLayout = 2131952726;

        private style() {
        }
    }

    /**
     * Attribute arrays and the index constants used to read them. Each Name_attr constant is a
     * position inside the int[] Name below. Inserting, removing or reordering an array entry
     * shifts every later position, so the matching constants must change with it.
     */
    public static final class styleable {

        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        /**
         * Index 0 is the framework layout_gravity. Indices 1 to 6 are attr.layout_anchor
         * (2130969194) through attr.layout_keyline (2130969256), in array order.
         */
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * keylines at 0 and statusBarBackground at 1 match the two CoordinatorLayout entries,
         * 2130969183 and 2130969579.
         */
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        /**
         * FontFamilyFont holds font, fontStyle, fontVariationSettings, fontWeight and ttcIndex
         * twice. Framework entries sit at 0 to 4 and app entries at 5 to 9, in a different order
         * in each half. For example, fontWeight is 1 in the framework half and 8 in the app half,
         * so use the index for the namespace the attribute was written in.
         */
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        /**
         * Indices 0 to 7 follow the eight FontFamily entries. fontProviderAuthority at 0 is
         * 2130969079, the same ID as attr.fontProviderAuthority.
         */
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        /**
         * These constants are not in name order. startColor is 0, endColor is 1 and type is 2, and
         * endY is last at 11, so the twelve GradientColor entries must keep this exact order.
         */
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        /**
         * circleCrop, imageAspectRatio and imageAspectRatioAdjust at 0, 1 and 2 are attr IDs
         * 2130968781, 2130969131 and 2130969132.
         */
        public static int LoadingImageView_circleCrop = 0;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 2;
        /**
         * buttonSize, colorScheme and scopeUris at 0, 1 and 2 are attr IDs 2130968721, 2130968855
         * and 2130969500.
         */
        public static int SignInButton_buttonSize = 0;
        public static int SignInButton_colorScheme = 1;
        public static int SignInButton_scopeUris = 2;

        /**
         * Framework attributes are named through android.R.attr and placed first. App attributes
         * are written as literal IDs that must stay equal to the matching attr fields. For
         * example, 2130968621 here is attr.alpha and sits at position 3, which is
         * ColorStateListItem_alpha.
         */
        public static int[] ColorStateListItem = {
                android.R.attr.color,
                android.R.attr.alpha,
                android.R.attr.lStar,
                2130968621,
                2130969184
        };

        public static int[] CoordinatorLayout = {
                2130969183,
                2130969579
        };

        public static int[] CoordinatorLayout_Layout = {
                android.R.attr.layout_gravity,
                2130969194,
                2130969195,
                2130969196,
                2130969245,
                2130969255,
                2130969256
        };

        public static int[] FontFamily = {
                2130969079,
                2130969080,
                2130969081,
                2130969082,
                2130969083,
                2130969084,
                2130969085,
                2130969086
        };

        /**
         * Positions 0 to 4 are literal framework IDs. Positions 5 to 9 are attr.font, fontStyle,
         * fontVariationSettings, fontWeight and ttcIndex (2130969077 to 2130969776).
         */
        public static int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130969077,
                2130969087,
                2130969088,
                2130969089,
                2130969776
        };

        public static int[] GradientColor = {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };

        /**
         * Only framework attributes are listed here; color is read at index 0 and offset at index
         * 1.
         */
        public static int[] GradientColorItem = {
                android.R.attr.color,
                android.R.attr.offset
        };

        public static int[] LoadingImageView = {
                2130968781,
                2130969131,
                2130969132
        };

        public static int[] SignInButton = {
                2130968721,
                2130968855,
                2130969500
        };

        private styleable() {
        }
    }
}
