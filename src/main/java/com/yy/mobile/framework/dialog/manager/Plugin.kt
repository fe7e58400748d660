/*
 * Enumerates plugins, each carrying a string id fixed at declaration; the ids are unique digit
 * strings with gaps between them, e.g. Main is "20" and VoiceRoom is "120".
 */
package com.yy.mobile.framework.dialog.manager

enum class Plugin(val id: String) {
    ShenQu("2"),
    Live("3"),
    YYLove("5"),
    RN("10"),
    ChannelPk("11"),
    Share("13"),
    OnePiece("14"),
    Im("19"),
    Main("20"),
    YCloud("21"),
    Moment("37"),
    Search("41"),
    Discover("42"),
    PersonalCenter("43"),
    LiveBaseMedia("45"),
    LiveBaseBiz("46"),
    MobileLive("58"),
    LiveBaseSdk("62"),
    BdShopping("63"),
    VoiceRoom("120"),
    DreamerVoice("504")
}
