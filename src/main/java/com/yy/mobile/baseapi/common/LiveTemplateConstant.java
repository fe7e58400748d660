/*
 * Defines int channel-type and result-code values and string keys, which the class comment
 * describes as pass-through fields for LiveTemplate. It is a class rather than an interface, so
 * callers reach members through LiveTemplateConstant and cannot pick them up by implementing it,
 * as they can with Constant. All fields are public static final with literal initialisers, which
 * makes them compile-time constants that get inlined into callers. It holds no state and has no
 * methods, so no call order applies.
 */
package com.yy.mobile.baseapi.common;

/**
 * description: LiveTemplate透传参数字段
 */
public class LiveTemplateConstant {

    //频道类型
    public static final int CHANNEL_TYPE_0 = 0;
    public static final int CHANNEL_TYPE_1 = 1;
    public static final int CHANNEL_TYPE_2 = 2;
    public static final int CHANNEL_TYPE_3 = 3;
    public static final int CHANNEL_TYPE_4 = 4;
    public static final int CHANNEL_TYPE_5 = 5;
    public static final int CHANNEL_TYPE_6 = 6;
    public static final int CHANNEL_TYPE_7 = 7;
    public static final int CHANNEL_TYPE_8 = 8;
    public static final int CHANNEL_TYPE_9 = 9;
    public static final int CHANNEL_TYPE_10 = 10;
    public static final int CHANNEL_TYPE_11 = 11;
    public static final int CHANNEL_TYPE_12 = 12;
    public static final int CHANNEL_TYPE_13 = 13;
    public static final int CHANNEL_TYPE_14 = 14;
    public static final int CHANNEL_TYPE_15 = 15;
    public static final int CHANNEL_TYPE_16 = 16;
    public static final int CHANNEL_TYPE_17 = 17;
    public static final int CHANNEL_TYPE_18 = 18;
    public static final int CHANNEL_TYPE_19 = 19;
    public static final int CHANNEL_TYPE_20 = 20;
    public static final int CHANNEL_TYPE_21 = 21;
    public static final int CHANNEL_TYPE_22 = 22;
    public static final int CHANNEL_TYPE_23 = 23;
    /**
     * CHANNEL_TYPE_231 is the separate value 231, not a sub-type of 23; it sits after 23 in the
     * listing, but source order has no effect on any value.
     */
    public static final int CHANNEL_TYPE_231 = 231;

    public static final int CHANNEL_TYPE_24 = 24;

    public static final int CHANNEL_TYPE_108 = 108;

    public static final int CHANNEL_TYPE_25 = 25;
    public static final int CHANNEL_TYPE_28 = 28;
    public static final int CHANNEL_TYPE_29 = 29;
    public static final int CHANNEL_TYPE_30 = 30;
    public static final int CHANNEL_TYPE_31 = 31 ;
    public static final int CHANNEL_TYPE_32 = 32;
    public static final int CHANNEL_TYPE_33 = 33;
    public static final int CHANNEL_TYPE_34 = 34;
    public static final int CHANNEL_TYPE_35 = 35;
    public static final int CHANNEL_TYPE_36 = 36;
    public static final int CHANNEL_TYPE_37 = 37;
    public static final int CHANNEL_TYPE_39 = 39;
    public static final int CHANNEL_TYPE_103 = 103;
    public static final int CHANNEL_TYPE_110 = 110;

    public static final int CHANNEL_TYPE_111 = 111;

    public static final int CHANNEL_TYPE_130 = 130;

    public static final int CHANNEL_TYPE_112 = 112;

    /**
     * Eight-digit values such as 20210506 still fit in an int, whose maximum is 2147483647, so no
     * long is needed. They share one int range with the small channel types, so a switch over
     * channel types needs a separate case for each.
     */
    public static final int CHANNEL_TYPE_20210506 = 20210506;

    public static final int CHANNEL_TYPE_20220212 = 20220212;

    public static final int CHANNEL_TYPE_20220424 = 20220424;

    public static final int CHANNEL_TYPE_20220728 = 20220728;

    public static final int CHANNEL_TYPE_20220909 = 20220909;

    /**
     * The 20001 to 20006 block is a run of consecutive values, unrelated by value to
     * CHANNEL_TYPE_20 or CHANNEL_TYPE_2 despite the shared digits.
     */
    public static final int CHANNEL_TYPE_20001 = 20001;
    public static final int CHANNEL_TYPE_20002 = 20002;
    public static final int CHANNEL_TYPE_20003 = 20003;
    public static final int CHANNEL_TYPE_20004 = 20004;
    public static final int CHANNEL_TYPE_20005 = 20005;
    public static final int CHANNEL_TYPE_20006 = 20006;


    /**
     * From here on the constants are string keys rather than int values, and each is matched by
     * exact, case-sensitive text.
     */
    public static final String CHANNEL_SID = "channel_sid";                //sid
    public static final String CHANNEL_SSID = "channel_ssid";               //ssid
    public static final String CHANNEL_ANCHOR_UID = "channel_anchor_uid";         //主播uid
    public static final String CHANNEL_TEMPLATE_ID = "channel_templateId";         //业务线ID
    public static final String CHANNEL_SCREENSHOT_URL = "channel_screenshot_url";     //频道截图URL
    public static final String CHANNEL_TYPE = "channel_type";               //频道类型
    public static final String CHANNEL_MOBILE_LIVE_PATH = "channel_mobile_live_path";
    public static final String CHANNEL_MOBILE_EXTEND_INFO = "channel_mobile_extend_info";
    public static final String CHANNEL_MOBILE_QUERY = "channel_mobile_query";

    public static final String CHANNEL_STREAM_INFO = "channel_stream_info";
    //频道携带额外字段
    public static final String EXT_LOG = "extLog";
    public static final String CHANNEL_MIX_ROOM = "channel_mix_room";
    public static final String CHANNEL_SLIDE_JOIN_CHANNEL = "CHANNEL_SLIDE_JOIN_CHANNEL";

    /**
     * USERNAME and PASSWORD are only key names; the values passed under them are not held here.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String CHANNEL_FRAGMENT_TAG = "channel_fragment_tag";

    /**
     * Unlike the short keys, this value is a fully qualified dotted name under com.yy.mobile.ui,
     * which keeps it distinct from names chosen in other packages.
     */
    public static final String ACTION_TO_CHANNEL_VIDEO = "com.yy.mobile.ui.toChannelVideo";
    public static final String MAIN_FLAG = "mainflag";
    public static final String LOL_GAME = "lolgame";
    public static final String GAME_LIVE = "gamelive";
    public static final String OTHER_CHANNEL_FROM = "other_channel_from";
    public static final String NOTIFY_CHANNEL_FROM_FOREGROUND = "notify_channel_from_foreground";

    public static final String KEY_UID_MARK = "key_uid_mark";             //uid key标识
    public static final String KEY_EVENT_ID = "key_eventid";

    public static final String CHANNEL_SHOW_NICK_NAME = "channel_show_nick_name";

    /**
     * FLAG_ENABLED is the int 1 among string keys, so it is compared with == against an int, not
     * with equals.
     */
    public static final int FLAG_ENABLED = 1;
    public static final String APP_CHANNEL = "yy_channel";
    public static final String RECOMMEND = "recommed";
    public static final String TOKEN = "token";
    public static final String HOME_CLICK_DESC = "home_click_desc";
    public static final String MODULE_ID_FROM_HOME_PAGE = "module_id_from_home_page";
    public static final String CHANNEL_ACTION = "channel_action";
    public static final String SUBROUTE = "subroute";
    public static final String CANCEL_JUMP_IF_IN_CHANNEL = "cancelJumpIfInChannel";
    public static final String CHANNEL_FROM = "channel_from";
    public static final String CHANNEL_SUB_FROM = "channel_sub_from";
    public static final String CHANNEL_BIZ = "channel_biz";
    public static final String CHANNEL_CATEGORY = "channel_category";
    public static final String CHANNEL_IS_ONLIVE = "channel_is_onlive";
    /**
     * CASE_TYPE is the key caseType; CASE_TYPE_0 and CASE_TYPE_1 further down are the int values 0
     * and 1 that share its prefix.
     */
    public static final String CASE_TYPE = "caseType";
    public static final String CHANNEL_NOTIFY_SERVER = "channel_notify_server";
    public static final String FIND_PLAYER = "findplayer";
    public static final String LAST_SID = "lastSid";
    public static final String LAST_SUB_SID = "lastSubSid";
    public static final String EXT_SCHEMA = "extSchema";
    public static final String GAME_SOURCE = "gameSource";
    public static final String SOURCE = "source";
    public static final String PULL_GIFT_WINDOW = "pullGiftWindow";
    public static final String FROM_CHANNEL = "from_channel";
    public static final String IS_LIVE_PLAYING = "is_live_playing";
    public static final String RECORD_URL = "recordUrl";
    public static final String RECORD_HIGH_ID = "recordHighId";
    public static final String RES_ID = "resId";
    public static final String CHANNEL_GROUP_PAGE_ROUTE_KEY = "channel_group_page_route_key";
    public static final String CHANNEL_GROUP_PAGE_TITLE_KEY = "channel_group_page_title_key";
    public static final String CHANNEL_GROUP_PAGE_ID_KEY = "channel_group_page_id_key";
    public static final String FLOW_CARD_EXPOSE_KEY = "flow_card_expose_key";
    public static final String IMMERSIVE_PAGE_TAG_ID = "immersive_page_tag_id";
    public static final String SERVICE_CHANNEL_INFO = "service_channel_info";

    /**
     * Result codes are listed out of numeric order. CODE_101 here has the same value, 101, as
     * ILivingCoreConstant.CODE_101, but the two are separate fields, so changing one leaves the
     * other unchanged.
     */
    public static final int CODE_90001 = 90001;
    public static final int CODE_12004 = 12004;
    public static final int CODE_12008 = 12008;
    public static final int CODE_13010 = 13010;
    public static final int CODE_13002 = 13002;
    public static final int CODE_90002 = 90002;
    public static final int CODE_12010 = 12010;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_99 = 99;
    public static final int CODE_98 = 98;
    public static final int CODE_97 = 97;
    public static final int CODE_96 = 96;
    public static final int CODE_121 = 121;


    public static final String CHANNEL_OFFICIAL_PROGRAM = "channel_official_program";
    /**
     * URI_PATH_1 and URI_PATH_2 are the strings 1 and 2, not ints, so they are matched with equals
     * and cannot be compared directly with CASE_TYPE_1 or any CHANNEL_TYPE number.
     */
    public static final String URI_PATH_1 = "1";
    public static final String URI_PATH_2 = "2";
    public static final int CASE_TYPE_1 = 1;
    public static final int CASE_TYPE_0 = 0;


}
