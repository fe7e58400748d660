/*
 * Reads playback options from a PlayPath's extend map. These are the videoFps setting and a
 * forceNewPlayer flag, which makes CommonAnimationPlayer replace even a player of the same class.
 */
package com.yy.mobile.animationplayer.commom

import com.yy.mobile.animationplayer.StringUtils
import com.yy.mobile.reactnative.utils.RLog

object ExtendParams {

    private val logTag = "ExtendParams"

    /**
     * 获取视频的播放帧率
     * @param extend 播放器扩展参数
     * @return 视频帧率配置，未配置或解析失败时为无效配置
     */
    fun parseVideoFps(extend: Map<String, String>?): VideoFpsBean {
        return try {
            if (extend?.containsKey("videoFps") == true) {
                // A present but non-numeric value still enables the setting, so "abc" gives
                // VideoFpsBean(true, 0).
                VideoFpsBean(true, StringUtils.toIntOrDefault(extend["videoFps"]))
            } else {
                VideoFpsBean(false)
            }
        } catch (e: Exception) {
            RLog.logThrowable(logTag, "getVideoFps error: ", e)
            VideoFpsBean(false)
        }
    }

    /**
     * 扩展参数中是否要求强制使用新player
     * @param path 播发路径描述
     * @return forceNewPlayer 1:要求使用新的player
     */
    fun isForceNewPlayer(path: PlayPath?): Boolean {
        return path?.extend?.get("forceNewPlayer") == "1"
    }
}
