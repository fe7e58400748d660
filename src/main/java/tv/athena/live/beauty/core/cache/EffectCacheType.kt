/*
 * Enumerates the kinds of effect cache, each object fixing the directory name string it is built
 * with.
 */
package tv.athena.live.beauty.core.cache

sealed class EffectCacheType(val cacheDirName: String) {
    object Shape : EffectCacheType("Shape")
    /**
     * Skin is the only type whose name is lowercase, and the string is kept exactly as given.
     */
    object Skin : EffectCacheType("skin")
    object Filter : EffectCacheType("Filter")
    object StyleUp : EffectCacheType("StyleUp")
    object SpecialEffect : EffectCacheType("SpecialEffect")
    object Gesture : EffectCacheType("Gesture")
    object ImageSticker : EffectCacheType("ImageSticker")
    object TextSticker : EffectCacheType("TextSticker")
    object EffectConfigCache : EffectCacheType("EffectConfigCache")
    object VirBgResCache : EffectCacheType("VirBgResCache")
    object VirBgEffectCache : EffectCacheType("VirBgEffectCache")
    object VirThreeDimenEffect : EffectCacheType("VirThreeDimenEffect")

    /**
     * Prints the name, so Skin gives "cacheDirName:skin".
     */
    override fun toString(): String {
        return "cacheDirName:$cacheDirName"
    }
}
