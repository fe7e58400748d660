/*
 * Shared statistics helpers: picking an effect-key prefix, adding only non-null map values, and
 * URL-encoding with a placeholder for empty input.
 */
package tv.athena.live.beauty.ui.statistics

import java.net.URLEncoder
import tv.athena.live.beauty.core.api.bean.BeautyMode

internal fun resolvePrefix(switchNewBeautyState: Boolean, beautyMode: BeautyMode): String {
    // Example: switch on with BDGASSIST gives "Default_", switch on with any other mode gives
    // "New_", and switch off always gives "Default_".
    return if (switchNewBeautyState && beautyMode != BeautyMode.BDGASSIST) {
        "New_"
    } else {
        "Default_"
    }
}

internal fun MutableMap<String, String>.putIfNotNull(pair: Pair<String, String?>) {
    pair.second?.let { put(pair.first, it) }
}

/**
 * 字符串URL编码
 * 输入为空串时返回none
 * */
fun String.urlEncodeOrNone(): String {
    // The one-argument URLEncoder.encode uses the platform default charset.
    return if (isEmpty()) "none" else URLEncoder.encode(this)
}
