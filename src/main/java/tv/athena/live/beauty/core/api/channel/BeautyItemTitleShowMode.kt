/*
 * Pairs an integer title display mode with an optional extension string in JSON-object form, which
 * defaults to null.
 */
package tv.athena.live.beauty.core.api.channel

class BeautyItemTitleShowMode(
        /**
         * 标题展示模式
         * */
        val mode: Int,
        /**
         * 扩展字段，JsonObject格式的字符串
         * */
        val extension: String? = null
) {
    override fun toString(): String {
        return "BeautyItemTitleShowMode(mode:$mode, extension:$extension)"
    }
}
