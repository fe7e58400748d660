package com.cyvonor.feedback;

public final class R {

  private R() {}

  public static final class attr {
    public static int coordinatorLayoutStyle = 2130903409;
    public static int font = 2130903570;
    public static int fontProviderAuthority = 2130903572;
    public static int fontProviderCerts = 2130903573;
    public static int fontProviderFetchStrategy = 2130903574;
    public static int fontProviderFetchTimeout = 2130903575;
    public static int fontProviderPackage = 2130903576;
    public static int fontProviderQuery = 2130903577;
    public static int fontStyle = 2130903579;
    public static int fontWeight = 2130903581;
    public static int keylines = 2130903676;
    public static int layout_anchor = 2130903691;
    public static int layout_anchorGravity = 2130903692;
    public static int layout_behavior = 2130903693;
    public static int layout_dodgeInsetEdges = 2130903742;
    public static int layout_insetEdge = 2130903752;
    public static int layout_keyline = 2130903753;
    public static int statusBarBackground = 2130904139;

    private attr() {}
  }

  public static final class bool {
    public static int abc_action_bar_embed_tabs = 2130968576;

    private bool() {}
  }

  public static final class color {
    public static int btn_dis = 2131034197;
    public static int btn_red_pre = 2131034206;
    public static int btn_text_color = 2131034208;
    public static int notification_action_color_filter = 2131034620;
    public static int notification_icon_bg_color = 2131034621;
    public static int notification_material_background_media_default_color = 2131034622;
    public static int primary_text_default_material_dark = 2131034661;
    public static int ripple_material_light = 2131034677;
    public static int secondary_text_default_material_dark = 2131034684;
    public static int secondary_text_default_material_light = 2131034685;
    public static int tag_btn_normal2 = 2131034721;
    public static int tag_btn_press2 = 2131034725;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131099744;
    public static int compat_button_inset_vertical_material = 2131099745;
    public static int compat_button_padding_horizontal_material = 2131099746;
    public static int compat_button_padding_vertical_material = 2131099747;
    public static int compat_control_corner_material = 2131099748;
    public static int notification_action_icon_size = 2131099992;
    public static int notification_action_text_size = 2131099993;
    public static int notification_big_circle_margin = 2131099994;
    public static int notification_content_margin_start = 2131099995;
    public static int notification_large_icon_height = 2131099996;
    public static int notification_large_icon_width = 2131099997;
    public static int notification_main_column_padding_top = 2131099998;
    public static int notification_media_narrow_margin = 2131099999;
    public static int notification_right_icon_size = 2131100000;
    public static int notification_right_side_padding_top = 2131100001;
    public static int notification_small_icon_background_padding = 2131100002;
    public static int notification_small_icon_size_as_large = 2131100003;
    public static int notification_subtext_size = 2131100004;
    public static int notification_top_pad = 2131100005;
    public static int notification_top_pad_large_text = 2131100006;

    private dimen() {}
  }

  public static final class drawable {
    public static int dialog_background = 2131165501;
    public static int dialog_btn_color_cancel_lb_corner = 2131165506;
    public static int dialog_btn_color_ok_rb_corner = 2131165508;
    public static int dialog_loading_bg = 2131165510;
    public static int notification_action_background = 2131165661;
    public static int notification_bg = 2131165662;
    public static int notification_bg_low = 2131165663;
    public static int notification_bg_low_normal = 2131165664;
    public static int notification_bg_low_pressed = 2131165665;
    public static int notification_bg_normal = 2131165666;
    public static int notification_bg_normal_pressed = 2131165667;
    public static int notification_icon_background = 2131165668;
    public static int notification_template_icon_bg = 2131165669;
    public static int notification_template_icon_low_bg = 2131165670;
    public static int notification_tile_bg = 2131165671;
    public static int notify_panel_notification_icon_bg = 2131165672;
    public static int toast_ico_failure = 2131165826;
    public static int toast_ico_success = 2131165827;
    public static int toast_style = 2131165828;

    private drawable() {}
  }

  public static final class id {
    public static int action0 = 2131230794;
    public static int action_container = 2131230805;
    public static int action_divider = 2131230807;
    public static int action_image = 2131230808;
    public static int action_text = 2131230814;
    public static int actions = 2131230815;
    public static int async = 2131230837;
    public static int blocking = 2131230860;
    public static int bottom = 2131230861;
    public static int cancel_action = 2131230927;
    public static int chronometer = 2131230943;
    public static int end = 2131231037;
    public static int end_padder = 2131231038;
    public static int forever = 2131231207;
    public static int icon = 2131231286;
    public static int icon_group = 2131231287;
    public static int info = 2131231310;
    public static int italic = 2131231326;
    public static int iv_icon = 2131231338;
    public static int left = 2131231367;
    public static int line1 = 2131231376;
    public static int line3 = 2131231377;
    public static int media_actions = 2131231431;
    public static int none = 2131231482;
    public static int normal = 2131231483;
    public static int notification_background = 2131231488;
    public static int notification_main_column = 2131231590;
    public static int notification_main_column_container = 2131231591;
    public static int right = 2131231689;
    public static int right_icon = 2131231692;
    public static int right_side = 2131231693;
    public static int start = 2131231799;
    public static int status_bar_latest_event_content = 2131231805;
    public static int tag_transition_group = 2131231833;
    public static int text = 2131231842;
    public static int text2 = 2131231843;
    public static int time = 2131231878;
    public static int title = 2131231883;
    public static int top = 2131231897;
    public static int tv_content = 2131231932;

    private id() {}
  }

  public static final class integer {
    public static int cancel_button_image_alpha = 2131296261;
    public static int status_bar_notification_info_maxnum = 2131296280;

    private integer() {}
  }

  public static final class layout {
    public static int layout_icon_title_toast = 2131427529;
    public static int notification_action = 2131427585;
    public static int notification_action_tombstone = 2131427586;
    public static int notification_media_action = 2131427596;
    public static int notification_media_cancel_action = 2131427597;
    public static int notification_template_big_media = 2131427690;
    public static int notification_template_big_media_custom = 2131427691;
    public static int notification_template_big_media_narrow = 2131427692;
    public static int notification_template_big_media_narrow_custom = 2131427693;
    public static int notification_template_custom_big = 2131427694;
    public static int notification_template_icon_group = 2131427695;
    public static int notification_template_lines_media = 2131427696;
    public static int notification_template_media = 2131427697;
    public static int notification_template_media_custom = 2131427698;
    public static int notification_template_part_chronometer = 2131427699;
    public static int notification_template_part_time = 2131427700;
    public static int toast_image = 2131427773;
    public static int toast_no_image = 2131427777;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 2131689502;
    public static int cancel = 2131689748;
    public static int network_error = 2131689945;
    public static int ok = 2131689948;
    public static int set_network = 2131690049;
    public static int status_bar_notification_info_overflow = 2131690059;
    public static int str_date_format = 2131690063;
    public static int str_day_before_yesterday = 2131690064;
    public static int str_short_date_format = 2131690084;
    public static int str_short_time_format = 2131690085;
    public static int str_time_format = 2131690086;
    public static int str_today = 2131690087;
    public static int str_yesterday = 2131690092;

    private string() {}
  }

  public static final class style {
    public static int NetworkErrorDialogMsgText = 2131755283;
    public static int Permission_Dialog = 2131755296;
    public static int TextAppearance_Compat_Notification = 2131755413;
    public static int TextAppearance_Compat_Notification_Info = 2131755414;
    public static int TextAppearance_Compat_Notification_Info_Media = 2131755415;
    public static int TextAppearance_Compat_Notification_Line2 = 2131755416;
    public static int TextAppearance_Compat_Notification_Line2_Media = 2131755417;
    public static int TextAppearance_Compat_Notification_Media = 2131755418;
    public static int TextAppearance_Compat_Notification_Time = 2131755419;
    public static int TextAppearance_Compat_Notification_Time_Media = 2131755420;
    public static int TextAppearance_Compat_Notification_Title = 2131755421;
    public static int TextAppearance_Compat_Notification_Title_Media = 2131755422;
    public static int Widget_Compat_NotificationActionContainer = 2131755670;
    public static int Widget_Compat_NotificationActionText = 2131755671;
    public static int Widget_Support_CoordinatorLayout = 2131755774;

    private style() {}
  }

  public static final class styleable {
    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static int CoordinatorLayout_Layout_layout_anchor = 1;
    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static int CoordinatorLayout_Layout_layout_behavior = 3;
    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static int CoordinatorLayout_Layout_layout_keyline = 6;
    public static int CoordinatorLayout_keylines = 0;
    public static int CoordinatorLayout_statusBarBackground = 1;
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
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFetchStrategy = 2;
    public static int FontFamily_fontProviderFetchTimeout = 3;
    public static int FontFamily_fontProviderPackage = 4;
    public static int FontFamily_fontProviderQuery = 5;
    public static int FontFamily_fontProviderSystemFontFamily = 6;
    public static int[] CoordinatorLayout = { 2130903676, 2130904139 };
    public static int[] CoordinatorLayout_Layout = {
      16842931, 2130903691, 2130903692, 2130903693, 2130903742, 2130903752, 2130903753
    };
    public static int[] FontFamily = {
      2130903572,
      2130903573,
      2130903574,
      2130903575,
      2130903576,
      2130903577,
      2130903578
    };
    public static int[] FontFamilyFont = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130903570,
      2130903579,
      2130903580,
      2130903581,
      2130904323
    };

    private styleable() {}
  }
}
