/*
 * Describes one matting effect, with its files and background resources, plus two pieces of
 * mutable client state: a timestamp string and a follow flag. The timestamp starts at the creation
 * time in milliseconds, and it can be reset to now or overwritten. The follow flag lives in a
 * private MutableStateFlow and is exposed read-only.
 */
package tv.athena.live.beauty.ui.matting.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.VirBgResFile
import tv.athena.live.videoeffect.api.EffectFile

data class MattingEffect(
    val effectId: Int,
    val effectName: String,
    val thumb: String,
    val downloadUrl: String,
    val md5: String,
    val type: MattingResType,
    val effectFiles: List<EffectFile>?,
    val bgResList: List<VirBgResFile>?,
    var serverEffect: ServerEffect,
    // 特效自带绿幕背景，`true` 为自带绿幕背景
    var greenMatting: Boolean? = false,
    // 特效是否使用默认绿幕背景
    var defaultBg: Boolean? = false,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy gets a
     * fresh creation time.
     */
    internal var timestamp: String =
        System.currentTimeMillis().toString()
    /**
     * Also outside the constructor, so each copy starts with its own flow set to false.
     */
    private val hasFollow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    fun setTimestamp(timestamp: String) {
        this.timestamp = timestamp
    }

    fun refreshTimestamp() {
        timestamp = System.currentTimeMillis().toString()
    }

    fun getTimestamp(): String {
        return timestamp
    }

    /**
     * Emitting to a MutableStateFlow never suspends, and an unchanged value does not reach
     * collectors again.
     */
    suspend fun updateHasFollow(hasFollow: Boolean) {
        this.hasFollow.emit(hasFollow)
    }

    val hasFollowFlow: StateFlow<Boolean>
        get() = hasFollow

    override fun toString(): String {
        return "MattingEffect(id=$effectId, name='$effectName',  mHasFollow=${hasFollow.value} effectFileLis=$effectFiles" +
            " bgResFileList=$bgResList resType=$type hasGreenMatting=$greenMatting" +
            "  isDefaultGreenMattingBg=$defaultBg')"
    }
}
