/*
 * Describes a local effect's source URL, checksum and resolved EffectFile, plus download progress.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.videoeffect.api.EffectFile

/**
 * 本地Effect在download前后的地址
 */
data class LocalEffect(
    val effectId: Int,
    val url: String,
    val materialLevel: String,
    var name: String,
    val md5: String,
    val operationType: String,
    val effectFile: EffectFile
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var progress = 0

    /**
     * effectFile is left out.
     */
    override fun toString(): String {
        return "LocalEffect(effectId=$effectId, url='$url', materialLevel='$materialLevel', name='$name', " +
            "md5='$md5', operationType='$operationType', progress=$progress)"
    }
}
