/*
 * Helpers that answer questions about server-provided effects: whether a resource directory passes
 * a check, which effect matches an id, what emotion type an extension JSON carries and whether an
 * effect may be shown in landscape. The lookups walk the group lists exposed by
 * ICoreEffectDataApi. A null api or an absent list value makes them find nothing.
 */
package tv.athena.live.beauty.utils

import android.text.TextUtils
import org.json.JSONObject
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 *
 * Description: 通用工具
 *
 */
object EffectUtils {

    private const val TAG = "EffectUtils"

    /**
     * 判断资源目录是否有效
     */
    fun isResDirValid(resDir: String?): Boolean {
        // True only when checkEffectDirectory returns 0; any other code counts as invalid.
        return VideoEffectFileUtil.checkEffectDirectory(resDir) == 0
    }

    /**
     * 查找服务端对应用户要使用的特效数据
     */
    fun findTargetServerEffect(coreEffectDataApi: ICoreEffectDataApi?, effectId: Int): ServerEffect? {
        var serverEffect: ServerEffect? = null
        // Every group is scanned without stopping, so when several groups contain the id, the
        // match from the last group wins; one log line is written per group, showing null when
        // that group has no match.
        coreEffectDataApi?.observeStickerGroups()?.value?.forEach { serverGroup ->
            val target = serverGroup.emoticonsList.firstOrNull { it.id == effectId }

            LogWrapper.info(TAG, "[findTargetServerEffect] serverEffect = $target")

            if (target != null) {
                serverEffect = target
            }
        }

        return serverEffect
    }

    /**
     * lpfm扩展自定义表情识别类型
     */
    fun getExpandJsonEmotionType(expandJson: String?): Int {
        if (expandJson != null) {
            try {
                // A null, empty or malformed string, or JSON without the key, gives 0, since
                // optInt falls back to 0.
                val json = expandJson.takeIf { it.isNotEmpty() }
                if (json != null) {
                    return JSONObject(json).optInt("lpfm2OvoEmotionType")
                }
            } catch (e: Exception) {
                LogWrapper.error(TAG, "parse getExpandJsonEmotionType json error")
            }
        }
        return 0
    }

    /**
     * 查询特效是否支持横屏
     */
    fun isSupportLandscape(coreEffectDataApi: ICoreEffectDataApi?, effectId: Int): Boolean {
        // Sticker groups are added before all effect groups, so when an id occurs in both,
        // firstOrNull takes the sticker entry.
        val all = mutableListOf<ServerEffect>()
        coreEffectDataApi?.observeStickerGroups()?.value?.forEach { group ->
            group.emoticonsList.forEach {
                all.add(it)
            }
        }
        coreEffectDataApi?.observeAllEffectGroups()?.value?.forEach { group ->
            group.emoticonsList.forEach {
                all.add(it)
            }
        }

        val channelDisplaySupport = all.firstOrNull { it.id == effectId }?.channelDisplaySupport
        val isSupportLandscape = channelDisplaySupport != "0"

        LogWrapper.info(
            TAG,
            "[supportLandscape] channelDisplaySupport = $channelDisplaySupport, isSupportLandscape = $isSupportLandscape"
        )

        // An unknown id or an empty channelDisplaySupport returns false; "0" also returns false,
        // and any other value returns true.
        if (TextUtils.isEmpty(channelDisplaySupport)) {
            return false
        }

        return channelDisplaySupport != "0"
    }

    /**
     * 判断当前特效是否支持横屏
     */
    fun isServerEffectSupportLandscape(effect: ServerEffect): Boolean {
        // The same rule applies to a single effect: null, empty and "0" give false, and any other
        // value gives true.
        val channelDisplaySupport = effect.channelDisplaySupport
        val isSupportLandscape = channelDisplaySupport != "0"
        if (TextUtils.isEmpty(channelDisplaySupport)) {
            return false
        }
        return isSupportLandscape
    }
}
