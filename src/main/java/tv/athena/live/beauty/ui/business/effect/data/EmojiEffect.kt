/*
 * Holds one sticker entry for a list: fixed data from the server and the download, plus UI state
 * that changes. Level-limit queries are passed on to the wrapped ServerEffect. Follow status lives
 * in a StateFlow: collectors observe it and updateFollow pushes new values.
 */
package tv.athena.live.beauty.ui.business.effect.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.videoeffect.api.EffectFile

/**
 * As a data class, equals, hashCode and copy use only the constructor values, so position,
 * isSelected, isReady, timestamp, tag and follow state never affect equality.
 */
data class EmojiEffect(
    /**
     * 当前thumb对应的effect id
     */
    val id: Int,
    /**
     * thumb name
     */
    val name: String,
    /**
     * thumb 文件所在绝对路径
     */
    val thumb: String,
    /**
     * effect 文件下载地址
     */
    val url: String,
    /**
     * effect 文件的md5
     */
    val md5: String,
    /**
     * thumb对应的资源文件
     */
    val emojiEffectFileList: List<EffectFile>,
    /**
     * effect文件解压后所在的绝对路径
     */
    val localDir: String,
    /**
     * effect的类型：emoji等
     */
    val effectType: String,
    /**
     * 当前thumb是不是精美版贴纸
     */
    val isMakeUp: Boolean,
    /**
     * thumb对应的横屏贴纸文件
     */
    val landscapeEmojiEffectFileList: List<EffectFile>?,
    /**
     * 横屏贴纸解压后所在的绝对路径
     */
    val landscapeDir: String?,
    val expandJson: String?,

    val serverEffect: ServerEffect
) {
    // The effect id under the name its readers use.
    val effectIdValue: Int get() = id


    // 标志该thumb在数据集中的索引值
    var position: Int = 0

    var isSelected: Boolean = false

    var isReady: Boolean = false

    /**
     * Milliseconds since the epoch as a decimal string, taken when the object is created and
     * replaced by refreshTimestamp.
     */
    var timestamp: String = System.currentTimeMillis().toString()

    var tag: String = ""

    /**
     * Starts as not followed; a StateFlow keeps only the latest value and skips emissions equal to
     * the current one.
     */
    private val followState = MutableStateFlow(false)

    /**
     * Exposes the flow read-only, so only updateFollow can change it.
     */
    fun getFollowState(): StateFlow<Boolean> {
        return followState
    }

    suspend fun updateFollow(hasFollow: Boolean) {
        // Emitting into a MutableStateFlow never suspends; collectors are notified only if
        // hasFollow differs from the current value.
        followState.emit(hasFollow)
    }

    /**
     * This and the level-limit properties below read the ServerEffect each time, so they reflect
     * its current state rather than a snapshot.
     */
    fun hasLevelLimitRequire() = serverEffect.isLevelLimitRequireType

    val levelEffectLimitMessage get() = serverEffect.levelEffectLimitMessage

    val isLevelLimitTimeRequired get() = serverEffect.isLevelLimitTimeRequireType

    val levelLimitType get() = serverEffect.levelLimitType

    val minRequireLevel get() = serverEffect.minRequireLevel

    /**
     * 更新表情的时间戳
     */
    fun refreshTimestamp() {
        timestamp = System.currentTimeMillis().toString()
    }

    override fun toString(): String {
        // Reports the current follow value as mHasFollow.
        return "EmojiEffect(id=$id, name='$name', localDir='$localDir', effectType='$effectType', isMakeUp=$isMakeUp,  mHasFollow=${followState.value} expandJson=$expandJson)"
    }
}
