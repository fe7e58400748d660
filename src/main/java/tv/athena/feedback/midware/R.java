package tv.athena.feedback.midware;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int coordinatorLayoutStyle = 0x7f030171;

        public static int keylines = 0x7f03027c;

        public static int layout_anchor = 0x7f03028b;

        public static int layout_anchorGravity = 0x7f03028c;

        public static int layout_behavior = 0x7f03028d;

        public static int layout_dodgeInsetEdges = 0x7f0302be;

        public static int layout_insetEdge = 0x7f0302c8;

        public static int layout_keyline = 0x7f0302c9;

        public static int statusBarBackground = 0x7f03044b;

        public static int font = 0x7f030212;

        public static int fontStyle = 0x7f03021b;

        public static int fontWeight = 0x7f03021d;

        public static int fontProviderAuthority = 0x7f030214;

        public static int fontProviderPackage = 0x7f030218;

        public static int fontProviderQuery = 0x7f030219;

        public static int fontProviderCerts = 0x7f030215;

        public static int fontProviderFetchStrategy = 0x7f030216;

        public static int fontProviderFetchTimeout = 0x7f030217;

        private attr() {
        }
    }

    public static final class bool {

        public static int abc_action_bar_embed_tabs = 0x7f040000;

        private bool() {
        }
    }

    public static final class color {

        public static int btn_dis = 0x7f050055;

        public static int btn_red_pre = 0x7f05005e;

        public static int btn_text_color = 0x7f050060;

        public static int notification_action_color_filter = 0x7f0501fc;

        public static int notification_icon_bg_color = 0x7f0501fd;

        public static int notification_material_background_media_default_color = 0x7f0501fe;

        public static int primary_text_default_material_dark = 0x7f050225;

        public static int ripple_material_light = 0x7f050235;

        public static int secondary_text_default_material_dark = 0x7f05023c;

        public static int secondary_text_default_material_light = 0x7f05023d;

        public static int tag_btn_normal2 = 0x7f050261;

        public static int tag_btn_press2 = 0x7f050265;

        private color() {
        }
    }

    public static final class dimen {

        public static int compat_button_inset_horizontal_material = 0x7f060060;

        public static int compat_button_inset_vertical_material = 0x7f060061;

        public static int compat_button_padding_horizontal_material = 0x7f060062;

        public static int compat_button_padding_vertical_material = 0x7f060063;

        public static int compat_control_corner_material = 0x7f060064;

        public static int notification_action_icon_size = 0x7f060158;

        public static int notification_action_text_size = 0x7f060159;

        public static int notification_big_circle_margin = 0x7f06015a;

        public static int notification_content_margin_start = 0x7f06015b;

        public static int notification_large_icon_height = 0x7f06015c;

        public static int notification_large_icon_width = 0x7f06015d;

        public static int notification_main_column_padding_top = 0x7f06015e;

        public static int notification_media_narrow_margin = 0x7f06015f;

        public static int notification_right_icon_size = 0x7f060160;

        public static int notification_right_side_padding_top = 0x7f060161;

        public static int notification_small_icon_background_padding = 0x7f060162;

        public static int notification_small_icon_size_as_large = 0x7f060163;

        public static int notification_subtext_size = 0x7f060164;

        public static int notification_top_pad = 0x7f060165;

        public static int notification_top_pad_large_text = 0x7f060166;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int dialog_background = 0x7f07013d;

        public static int dialog_btn_color_cancel_lb_corner = 0x7f070142;

        public static int dialog_btn_color_ok_rb_corner = 0x7f070144;

        public static int dialog_loading_bg = 0x7f070146;

        public static int notification_action_background = 0x7f0701dd;

        public static int notification_bg = 0x7f0701de;

        public static int notification_bg_low = 0x7f0701df;

        public static int notification_bg_low_normal = 0x7f0701e0;

        public static int notification_bg_low_pressed = 0x7f0701e1;

        public static int notification_bg_normal = 0x7f0701e2;

        public static int notification_bg_normal_pressed = 0x7f0701e3;

        public static int notification_icon_background = 0x7f0701e4;

        public static int notification_template_icon_bg = 0x7f0701e5;

        public static int notification_template_icon_low_bg = 0x7f0701e6;

        public static int notification_tile_bg = 0x7f0701e7;

        public static int notify_panel_notification_icon_bg = 0x7f0701e8;

        public static int toast_ico_failure = 0x7f070282;

        public static int toast_ico_success = 0x7f070283;

        public static int toast_style = 0x7f070284;

        private drawable() {
        }
    }

    public static final class id {

        public static int tag_transition_group = 0x7f080459;

        public static int action0 = 0x7f08004a;

        public static int action_container = 0x7f080055;

        public static int action_divider = 0x7f080057;

        public static int action_image = 0x7f080058;

        public static int action_text = 0x7f08005e;

        public static int actions = 0x7f08005f;

        public static int async = 0x7f080075;

        public static int blocking = 0x7f08008c;

        public static int bottom = 0x7f08008d;

        public static int cancel_action = 0x7f0800cf;

        public static int chronometer = 0x7f0800df;

        public static int end = 0x7f08013d;

        public static int end_padder = 0x7f08013e;

        public static int forever = 0x7f0801e7;

        public static int icon = 0x7f080236;

        public static int icon_group = 0x7f080237;

        public static int info = 0x7f08024e;

        public static int italic = 0x7f08025e;

        public static int iv_icon = 0x7f08026a;

        public static int left = 0x7f080287;

        public static int line1 = 0x7f080290;

        public static int line3 = 0x7f080291;

        public static int media_actions = 0x7f0802c7;

        public static int none = 0x7f0802fa;

        public static int normal = 0x7f0802fb;

        public static int notification_background = 0x7f080300;

        public static int notification_main_column = 0x7f080366;

        public static int notification_main_column_container = 0x7f080367;

        public static int right = 0x7f0803c9;

        public static int right_icon = 0x7f0803cc;

        public static int right_side = 0x7f0803cd;

        public static int start = 0x7f080437;

        public static int status_bar_latest_event_content = 0x7f08043d;

        public static int text = 0x7f080462;

        public static int text2 = 0x7f080463;

        public static int time = 0x7f080486;

        public static int title = 0x7f08048b;

        public static int top = 0x7f080499;

        public static int tv_content = 0x7f0804bc;

        private id() {
        }
    }

    public static final class integer {

        public static int cancel_button_image_alpha = 0x7f090005;

        public static int status_bar_notification_info_maxnum = 0x7f090018;

        private integer() {
        }
    }

    public static final class layout {

        public static int layout_icon_title_toast = 0x7f0b00c9;

        public static int notification_action = 0x7f0b0101;

        public static int notification_action_tombstone = 0x7f0b0102;

        public static int notification_media_action = 0x7f0b010c;

        public static int notification_media_cancel_action = 0x7f0b010d;

        public static int notification_template_big_media = 0x7f0b016a;

        public static int notification_template_big_media_custom = 0x7f0b016b;

        public static int notification_template_big_media_narrow = 0x7f0b016c;

        public static int notification_template_big_media_narrow_custom = 0x7f0b016d;

        public static int notification_template_custom_big = 0x7f0b016e;

        public static int notification_template_icon_group = 0x7f0b016f;

        public static int notification_template_lines_media = 0x7f0b0170;

        public static int notification_template_media = 0x7f0b0171;

        public static int notification_template_media_custom = 0x7f0b0172;

        public static int notification_template_part_chronometer = 0x7f0b0173;

        public static int notification_template_part_time = 0x7f0b0174;

        public static int toast_image = 0x7f0b01bd;

        public static int toast_no_image = 0x7f0b01c1;

        private layout() {
        }
    }

    public static final class string {

        public static int app_name = 0x7f0f001e;

        public static int cancel = 0x7f0f0114;

        public static int network_error = 0x7f0f01d9;

        public static int ok = 0x7f0f01dc;

        public static int set_network = 0x7f0f0241;

        public static int status_bar_notification_info_overflow = 0x7f0f024b;

        public static int str_date_format = 0x7f0f024f;

        public static int str_day_before_yesterday = 0x7f0f0250;

        public static int str_short_date_format = 0x7f0f0264;

        public static int str_short_time_format = 0x7f0f0265;

        public static int str_time_format = 0x7f0f0266;

        public static int str_today = 0x7f0f0267;

        public static int str_yesterday = 0x7f0f026c;

        private string() {
        }
    }

    public static final class style {

        public static int NetworkErrorDialogMsgText = 0x7f100113;

        public static int Permission_Dialog = 0x7f100120;

        public static int TextAppearance_Compat_Notification = 0x7f100195;

        public static int TextAppearance_Compat_Notification_Info = 0x7f100196;

        public static int TextAppearance_Compat_Notification_Info_Media = 0x7f100197;

        public static int TextAppearance_Compat_Notification_Line2 = 0x7f100198;

        public static int TextAppearance_Compat_Notification_Line2_Media = 0x7f100199;

        public static int TextAppearance_Compat_Notification_Media = 0x7f10019a;

        public static int TextAppearance_Compat_Notification_Time = 0x7f10019b;

        public static int TextAppearance_Compat_Notification_Time_Media = 0x7f10019c;

        public static int TextAppearance_Compat_Notification_Title = 0x7f10019d;

        public static int TextAppearance_Compat_Notification_Title_Media = 0x7f10019e;

        public static int Widget_Compat_NotificationActionContainer = 0x7f100296;

        public static int Widget_Compat_NotificationActionText = 0x7f100297;

        public static int Widget_Support_CoordinatorLayout = 0x7f1002fe;

        private style() {
        }
    }

    public static final class styleable {

        public static int[] CoordinatorLayout = {
                0x7f03027c, 0x7f03044b};

        public static int CoordinatorLayout_keylines = 0;

        public static int CoordinatorLayout_statusBarBackground = 1;

        public static int[] CoordinatorLayout_Layout = {
                android.R.attr.layout_gravity,
                0x7f03028b, 0x7f03028c,
                0x7f03028d, 0x7f0302be,
                0x7f0302c8, 0x7f0302c9};

        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;

        public static int CoordinatorLayout_Layout_layout_anchor = 1;

        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        public static int CoordinatorLayout_Layout_layout_behavior = 3;

        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        public static int[] FontFamily = {
                0x7f030214, 0x7f030215, 0x7f030216,
                0x7f030217, 0x7f030218,
                0x7f030219, 0x7f03021a};

        public static int FontFamily_fontProviderAuthority = 0;

        public static int FontFamily_fontProviderCerts = 1;

        public static int FontFamily_fontProviderFetchStrategy = 2;

        public static int FontFamily_fontProviderFetchTimeout = 3;

        public static int FontFamily_fontProviderPackage = 4;

        public static int FontFamily_fontProviderQuery = 5;

        public static int FontFamily_fontProviderSystemFontFamily = 6;

        public static int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight, android.R.attr.fontStyle,
                android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 0x7f030212, 0x7f03021b, 0x7f03021c,
                0x7f03021d, 0x7f030503};

        public static int FontFamilyFont_android_font = 0;

        public static int FontFamilyFont_android_fontWeight = 1;

        public static int FontFamilyFont_android_fontStyle = 2;

        public static int FontFamilyFont_android_ttcIndex = 3;

        public static int FontFamilyFont_android_fontVariationSettings = 4;

        public static int FontFamilyFont_font = 5;

        public static int FontFamilyFont_fontStyle = 6;

        public static int FontFamilyFont_fontVariationSettings = 7;

        public static int FontFamilyFont_fontWeight = 8;

        public static int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }
}
