/*
 * Wraps an effect file path with a key computed once from that path, which drives equality,
 * hashing and both string forms; ovoId is set afterwards only via updateOvoId.
 */
package tv.athena.live.videoeffect.api

import tv.athena.live.videoeffect.api.util.MD5Util

open class EffectFile(val filePath:String, val type:Int = -1, var displayName: String) {
    val md5: String = MD5Util.md5Hex(filePath)

    /**
     * 以MD5编号作为相等的依据
     */
    override fun equals(other: Any?): Boolean {
        // Matching keys count as equal; anything else, null included, falls back to identity.
        return if (md5 == (other as? EffectFile)?.md5) true else super.equals(other)
    }

    override fun hashCode(): Int {
        return md5.hashCode()
    }

    /**
     * The ovo effect id the file was listed under, if any.
     */
    var ovoId: String? = null
        private set

    fun updateOvoId(id: String) {
        ovoId = id
    }

    fun toIdString(): String = "EffectFile($md5)"

    override fun toString(): String {
        return "EffectFile(filePath=$filePath, displayName=$displayName, effectId=$md5)"
    }
}
