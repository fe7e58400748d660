/*
 * Maps a numeric video alignment mode to its name; 1 is left, 2 is right, and any other value,
 * null included, is center.
 */
package com.yy.mobile.animationplayer.commom.yyeva

object YYEvaUtils {
    /**
     * 视频对齐的模式，0：居中对齐； 1：左对齐；2右对齐
     * @param alignMode   0：居中对齐； 1：左对齐；2右对齐
     */
    fun alignModeToName(alignMode: Int?): String {

        when (alignMode) {
            1 -> {
                return "left"
            }
            2 -> {
                return "right"
            }
            else ->{
                //0
                return "center"
            }
        }
    }
}
