/*
 * Three PC-side end states, each constructed with a Chinese description.
 */
package com.dorlania.campro.notice

enum class PcState(value: String) {
    LOGOUT("PC秒颜退出登录"),
    HEARTBEAT_TIMEOUT("心跳超时"),
    PCEXIT("PC退出");
}
