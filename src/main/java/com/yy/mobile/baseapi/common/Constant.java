/*
 * Groups string keys into nested interfaces by caller: login request parameters and login-dialog
 * identifiers at the top level, web-page opening parameters, and sets for the host, MainPlugin,
 * HomepagePlugin and foreground/background switching. Every field of an interface is implicitly
 * public static final. Each value here is a compile-time constant, so code that reads one gets the
 * literal inlined and keeps an old value until it is recompiled. The nested interfaces are reached
 * as Constant.Host.X and so on; they share no state and need no call order.
 */
package com.yy.mobile.baseapi.common;

/**
 * description: 常量
 */
public interface Constant {

    //登录参数key
    String KEY_OF_LOGIN_REQUEST_CODE = "key_of_login_request_code";//请求登录时的requestCode
    String KEY_OF_LOGIN_WITH_ACCOUNT = "key_of_login_with_account";//是否以账号登录，传递参数
    String KEY_OF_LOGIN_DIALOG_TITLE = "key_of_login_dialog_title";//登录窗标题，传递参数
    String KEY_OF_LOGIN_DIALOG_IS_HIDE_CLOSE = "key_of_login_dialog_is_hide_clode";//是否隐藏登录窗关闭按钮，传递参数
    String KEY_OF_LOGIN_DIALOG_IS_CHECK_LOGIN = "key_of_login_dialog_is_check_login";//请求登录是否检查登录状态，传递参数

    //登录弹窗类型标识
    String LIVE_ROOM_LIMIT_LOGIN_DIALOG_CODE = "live_room_limit_login_dialog_code";//频道登陆弹窗标识
    String FOLLOW_LOGIN_DIALOG_CODE = "follow_login_dialog_code";//关注登陆弹窗标识
    /**
     * The value ends in an underscore, unlike its neighbours, so any text concatenated onto it
     * stays separated from this prefix by that character.
     */
    String LOGIN_REQUEST_CODE_CHAT_BTN = "login_request_code_chat_btn_";//点击聊天按钮触发登录弹窗标识
    String LIVE_ROOM_LIMIT_812_LOGIN_DIALOG_CODE = "live_room_limit_812_login_dialog_code";//频道限制登录弹窗标识

    //webview时的webview打开url参数
    String WEB_URL = "web_url";
    String WEB_SHOW_TITLE = "webshowtitle";
    String WEB_TITLE = "webtitle";
    String USE_PAGE_TITLE = "usepagetitle";
    String CUSTOM_MODULES = "customModules";
    String FROM = "from";
    String TRANSLUCENT = "translucent";

    /**
     * host带入参数
     */
    interface Host {
        String SPLASH_FIRST_USE = "splash_first_use";//是否是第一次打开，开关
        String SPLASH_FIRST_USE_VERSION = "splash_first_use_version";//第一次打开传入版本号
        String LAST_INSTALL_VERSION = "yy_last_install_version";//上一次打开的版本号
        String TODAY_FIRST_LAUNCH = "yy_today_first_launch";//当天第一次打开
        String MOBILE_TAG = "garvato";
        String DL_DOWNLOAD = "dldownload";
        String EXTRA_AD_LABEL = "EXTRA_AD_LABEL";//从闪屏携带参数key
        String EXTRA_AD_ID = "EXTRA_AD_ID";//从闪屏携带参数key
        String LAUNCH_JUMP_CLIENT = "launch_jump_client";//其他应用跳转携带参数
        String IM_CLIENT = "imclient";
        String PREF_DEFAULT_UID = "PREF_DEFAULT_UID";
        String INPUT_HIIDO_STATISTIC_SERVER = "input_hiido_statistic_server";
    }

    /**
     * MainPlugin用到的一些常量
     */
    interface MainPlugin {
        String LIVING_TAB_FIRST_USE = "living_tab_first_use";//是否第一次使用直播页面
        String MAIN_START_LIVE_TIP = "MAIN_START_LIVE_TIP";//是否提示过“开始直播”tips
        String SPLASH_GOTO_CHANNEL = "SPlASH_GOTOCHANNEL";//闪屏跳转携带频道标识
    }
    /**
     * HomepagePlugin用到的一些常量
     */
    interface HomepagePlugin {
        String HOME_PAGE_EXPOSE_AND_JOIN_CHANNEL_REPORT_SWITCH = "home_page_expose_and_join_channel_report_switch";//首页曝光及进频道上报开关
        String OKHTTP_REPORT_TYPE_HOMEPAGE_CHANNEL = "okhttp_report_type_homepage_channel";//上报接口统计type
        String NOT_IN_CHANNEL_IN_STATION_PUSH_HOME_EXPOSE = "not_in_channel_in_station_push_home_expose";//首页是否曝光统计
        String DEEPLINK_CHANNEL = "deeplink_channel";
        String BACK_URL = "back_url";//返回地址
        String BTN_NAME = "btn_name";//按钮名称
        String DEEPLINK_APPNAME = "deeplink_appname";//跳入时候的app名称
        String ICON_URL = "icon_url";//app icon
        String IS_SHOW = "is_show";//是否显示
        /**
         * Holds backurl, a different string from BACK_URL's back_url, so the two name separate
         * keys and are not interchangeable.
         */
        String BACKURL = "backurl";
        String PACKAGE_NAME = "package";//包名
    }

    /**
     * 前后台切换类型
     */
    interface ForeBackGorund {
        String FORE_2_BACK = "FORE_2_BACK";//前台到后台
        String BACK_2_FORE = "BACK_2_FORE";//后台到前台

    }
}
