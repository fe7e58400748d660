package tv.athena.live.beauty.ui.business.effect.repo

import androidx.annotation.Keep

/**
 * 文字检测的请求数据
 * @param text 文字内容
 * @param json 检测服务请求的json
 */
@Keep
data class StickerTextReqInfo(val text: String, val json: String) {
    /**
     * Writes out text and json in full.
     */
    override fun toString(): String {
        return "StickerTextReqInfo(text=$text, json=$json)"
    }
}
