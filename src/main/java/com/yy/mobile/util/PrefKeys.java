/*
 * Collects preference key strings as constants of one interface so callers share the exact
 * spelling. Lookups match the value, never the constant name, and the match is case sensitive. The
 * values mix prefixes, "pre_", "PRE_", "PREF_" or none, and the prefix is part of the key. So
 * editing any value parts it from entries that were saved under the old text.
 */
package com.yy.mobile.util;

/**
 * Interface fields are implicitly public static final, so each key is a compile-time constant
 * copied into the classes that use it; a changed value reaches those classes only after they are
 * recompiled.
 */
public interface PrefKeys {

    // 视频上传retry相关配置
    String VIDEO_CAMERA_LIMITED_REQUEST = "pre_video_camera_limited_request";//是否支持拍摄视频
    /**
     * The three retry keys share the "pre_upload_video_retry" stem and are separate entries, so
     * each must be read on its own.
     */
    String UPLOAD_VIDEO_RETRY = "pre_upload_video_retry";
    String UPLOAD_VIDEO_RETRY_INTERVAL = "pre_upload_video_retry_interval";
    String UPLOAD_VIDEO_RETRY_COUNTS = "pre_upload_video_retry_counts";
    /**
     * Width and height are stored under separate keys, apart from the single
     * CAMERA_RECORD_RESOLUTION key further down.
     */
    String CAMERA_RECORD_RESOLUTION_WIDTH = "pre_camera_record_resolution_width";
    String CAMERA_RECORD_RESOLUTION_HEIGHT = "pre_camera_record_resolution_height";

    /**
     * The value adds "PREF_ENABLE_" before the part the constant name keeps, so searching stored
     * data by the constant name finds nothing.
     */
    String FAST_PLAY_HIGH_QUALITY_MODE = "PREF_ENABLE_FAST_PLAY_HIGH_QUALITY_MODE";

    String TEST_WRONG_VIDEO_VIEW = "PREF_TEST_WRONG_VIDEO_VIEW";
    String TEST_VERIFY_ERROR = "PREF_TEST_VERIFY_ERROR";

    String MOBILE_LIVE_PRODUCT_CHANNEL = "PREF_MOBILE_LIVE_PRODUCT_CHANNEL";

    String HARDWARE_DECODE_CRASH_TEST = "PREF_HARDWARE_DECODE_CRASH_TEST";
    String HARDWARE_DECODE_NO_FRAME_COUNT = "PREF_HARDWARE_DECODE_NO_FRAME_COUNT";


    /**
     * 所有手机强制使用h264视频编码
     */
    String FORCE_HARDWARE_ENCODE = "PREF_FORCE_HARDWARE_ENCODE";


    //设置强制跳到FPS直播间，在调试环境中生效
    String SETTING_JUMP_TO_FPS = "PRE_SETTING_JUMP_TO_FPS";
    /**
     * Uses the "PRE_" prefix like SETTING_JUMP_TO_FPS above, not "PREF_".
     */
    String SETTING_JUMP_TO_CHANNELVIEW = "PRE_SETTING_JUMP_TO_CHANNELVIEW";


    //开启支持手机开播画质控制
    String ENABLE_MOBILE_LIVE_VIDEO_CONTROL = "PREF_ENABLE_MOBILE_LIVE_VIDEO_CONTROL";
    //视频编码类型
    String VIDEO_ENCODER_TYPE = "PREF_VIDEO_ENCODER_TYPE";
    String COLORIMETRIC_CARD_ENCODER_TYPE = "PREF_COLORIMETRIC_CARD_ENCODER_TYPE";   //比色卡的编码方案
    /**
     * 禁止服务器下发视频编码标志位，仅用于调试和测试
     */
    String FORBID_SERVER_ENCODER_TYPE = "PREF_FORBID_SERVER_ENCODER_TYPE";
    /**
     * 是否强制弹出短视频彩蛋,仅用于调试和测试
     */
    String DESCANT_LIVE_ENTRANCE_FORCE_ON = "PREF_DESCANT_LIVE_ENTRANCE_FORCE_ON";
    /**
     * 开启录制rtmp推流
     */
    String ENABLE_RECORD_RTMP_STREAM = "PREF_ENABLE_RECORD_RTMP_STREAM";
    /**
     * 导出短视频保留原文件开关， 只用于调试
     */
    String KEEP_SOURCE_SMALL_VIDEO_FILE_AFTER_EXPORTED = "KEEP_SOURCE_SMALL_VIDEO_FILE_AFTER_EXPORTED";
    /**
     * 弹幕模拟开关， 只用于调试
     */
    String SETTING_DANMU_SIMULATION = "PREF_SETTING_DANMU_SIMULATION";


    /**
     * 调试环境下，动态生成渠道支付参数选项值
     */
    String PAY_SETTING_VALUE = "PRE_PAY_SETTING_VALUE";


    /**
     * 课程推荐自动刷新时间间隔
     * */
    String DISCOVERY_HEADLINES_REFRESH_INTERVAL = "pre_discovery_headlines_refresh_interval";

    /**
     * 闪电1v1
     * 显示闪电语音和视频呼叫按钮
     * */
    String SETTING_THUNDER_15013 = "pre_setting_thunder_15013";

    /**
     * 是否打开svc调试开关
     */
    String SVC_SETTING = "PREF_SVC_SETTING";

    //loudspeaker的设置
    String MIC_UP_SETTING = "MIC_UP_SETTING";


    /**
     * 自定义录制经纬度
     */
    String CAMERA_RECORD_CUSTOM_LONGITUDE = "PRE_CAMERA_RECORD_CUSTOM_LONGITUDE";
    /**
     * Stored apart from the longitude key above, so a reader needs both entries to get one
     * position.
     */
    String CAMERA_RECORD_CUSTOM_LATITUDE = "PRE_CAMERA_RECORD_CUSTOM_LATITUDE";


    /**
     * 在既定的时间内不重新显示某通知
     */
    String NOT_SHOWN_WITH_IN_A_WEEK = "NOT_SHOWN_WITH_IN_A_WEEK";

    /**
     * 强制调用P2P 开关
     */
    @Deprecated
    String FORCE_OPEN_P2P = "PREF_FORCE_OPEN_P2P";
    /**
     * SVC广播
     */
    String SVC_BROADCAST_SETTING = "PREF_SVC_BROADCAST_SETTING";
    /**
     * 本地点播所需要的p2p 配置
     */
    String LOCAL_P2P_OPTION = "PREF_LOCAL_P2P_OPTION";

    String PUSH_SETTING = "PREF_PUSH_SETTING";
    /**
     * 使用业务配置的IP地址
     */
    String ENABLE_TEST_IP_VIDEO_STREAM = "PREF_ENABLE_TEST_IP_VIDEO_STREAM";

    String PUSH_APPKEY_SETTING = "PREF_PUSH_APPKEY_SETTING";

    /**
     * Lowercase with no prefix; because keys are case sensitive, an uppercase spelling would name
     * a different entry.
     */
    String SHOW_1V1_INFO_DEBUG = "show_1v1_info_debug";

    String URI_SETTING = "PREF_URI_SETTING";

    String SEND_1V1_FIRST_FRAME = "send_1v1_first_frame";

    String COMBO_SETTING = "PREF_COMBO_SETTING";

    String MEDIA_DECODER_SETTING = "PREF_MEDIA_DECODER_SETTING";

    String WEB_SETTING = "PREF_WEB_SETTING";

    /**
     * The MOBILE_LIVE_* keys all use "PRE_"; minimum and maximum bit rate are separate entries,
     * and nothing here keeps them in order.
     */
    String MOBILE_LIVE_BIT_RATE_MIN = "PRE_MOBILE_LIVE_BIT_RATE_MIN";
    String MOBILE_LIVE_BIT_RATE_MAX = "PRE_MOBILE_LIVE_BIT_RATE_MAX";
    String MOBILE_LIVE_REVOLUTION_WIDTH = "PRE_MOBILE_LIVE_REVOLUTION_WIDTH";
    String MOBILE_LIVE_REVOLUTION_HEIGHT = "PRE_MOBILE_LIVE_REVOLUTION_HEIGHT";
    String MOBILE_LIVE_FRAME_RATE = "PRE_MOBILE_LIVE_FRAME_RATE";
    String MOBILE_LIVE_VIDEO_ENCODE_PRESET = "PRE_MOBILE_LIVE_VIDEO_ENCODE_PRESET";
    String MOBILE_LIVE_BEAUTY_FILTER_TIPS_FRAME_RATE = "PRE_MOBILE_LIVE_BEAUTY_FILTER_TIPS_FRAME_RATE";

    /**
     * The camera record and capture keys use the lowercase "pre_" prefix, like the retry keys at
     * the top.
     */
    String CAMERA_RECORD_BIT_RATE = "pre_camera_record_bit_rate";
    String CAMERA_RECORD_FRAME_RATE = "pre_camera_record_frame_rate";
    String CAMERA_CAPTURE_FRAME_RATE = "pre_camera_capture_frame_rate";
    String CAMERA_RECORD_CRF = "pre_camera_record_crf";
    String CAMERA_RECORD_CRF_CB = "pre_camera_record_crf_cb";
    String CAMERA_RECORD_CAPTURE_MAX_TIME = "pre_camera_record_capture_max_time";
    String CAMERA_RECORD_UPLOAD_MAX_TIME = "pre_camera_record_upload_max_time";
    String CAMERA_RECORD_RESOLUTION = "pre_camera_record_resolution";
    /**
     * Shares the "pre_upload_video" stem with the retry keys, although it is listed with the
     * camera keys.
     */
    String UPLOAD_VIDEO_DNS = "pre_upload_video_dns";
}
