/*
 * Defines the transition names accepted by AnimHelper.resolveAnim as string constants.
 */
package com.duowan.companion.reactnative.route.anim

/**
 * Constants sit in a companion object, so callers reference AnimationType.FADE without any
 * instance.
 */
interface AnimationType {
    companion object {
        // 默认转场
        const val DEFAULT = "default"
        // 从右侧滑入
        const val SLIDE_FROM_RIGHT = "slide_from_right"
        // 从底部滑入
        const val SLIDE_FROM_BOTTOM = "slide_from_bottom"
        // 从左侧滑入
        const val SLIDE_FROM_LEFT = "slide_from_left"
        // 淡入淡出
        const val FADE = "fade"
        // 淡入淡出从底部
        const val FADE_FROM_BOTTOM = "fade_from_bottom"
    }

}
