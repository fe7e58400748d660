/*
 * Tags effect kinds, and Sticker is the only one here, printing its Chinese label.
 */
package tv.athena.live.beauty.core.api.bean

interface EffectType {
    /**
     * 贴纸
     */
    object Sticker: EffectType {
        override fun toString(): String {
            return "贴纸"
        }
    }
}
