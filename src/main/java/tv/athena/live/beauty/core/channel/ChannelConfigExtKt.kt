/*
 * Converts between an SBInfo and the channel config in both directions. createChannelConfig wraps
 * an SBInfo in an AbsChannelConfig whose getters read the SBInfo on each access, turning nullable
 * flags into 1 or 0 and nullable ints into 0 when null. mapToShapeTitleMode goes the other way: it
 * turns a BeautyItemTitleShowMode, a mode number plus a JSON extension, back into a
 * ShapeTitleShowMode. Parsed results are kept in a map shared by all callers.
 */
package tv.athena.live.beauty.core.channel

import android.text.TextUtils
import org.json.JSONObject
import tv.athena.live.beauty.core.api.bean.SBInfo
import tv.athena.live.beauty.core.api.bean.ShapeTitleShowMode
import tv.athena.live.beauty.core.api.channel.AbsChannelConfig
import tv.athena.live.beauty.core.api.channel.BeautyItemTitleShowMode
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.utils.LogWrapper

private val TAG = "ChannelConfigExt"

/**
 * Shared by every mapToShapeTitleMode call and never cleared here; lookups depend on the key
 * type's equality.
 */
private val titleModeCache = HashMap<BeautyItemTitleShowMode, ShapeTitleShowMode>()

/**
 * Both null and false give 0, so an unset flag reads as off.
 */
private fun Boolean?.boolToInt(): Int {
  return if (this == true) 1 else 0
}

private fun Int?.integerToInt(): Int {
  return this ?: 0
}

/**
 * Each getter reads the receiver again on every access instead of copying values when the object
 * is created.
 */
fun SBInfo.createChannelConfig(): IChannelConfig {
  return object : AbsChannelConfig() {
    override val bzPreviewTouchEventConsume: Boolean
      get() = true

    override val disableIntelligentShape: Int
      get() = this@createChannelConfig.disableIntelligentShape.boolToInt()

    override val intelligentGuideNeedAwaitBiz: Int
      get() = 0

    override val filterListGravity: Int
      get() = this@createChannelConfig.filterListGravity.integerToInt()

    override val hiddenStyleUpTitle: Int
      get() = this@createChannelConfig.hiddenStyleUpTitle.boolToInt()

    override val hiddenFilterTitle: Int
      get() = this@createChannelConfig.hiddenFilterTitle.boolToInt()

    override val styleUpListGravity: Int
      get() = this@createChannelConfig.styleUpListGravity.integerToInt()

    /**
     * A fixed tab order, whatever the SBInfo holds.
     */
    override val beautyEffectPanelTabsSort: String
      get() = "beauty,styleup,filter"

    override val defaultExpendFaceList: Int
      get() = this@createChannelConfig.defaultExpendFaceList.boolToInt()

    override val ignoreBodySlimTip: Int
      get() = this@createChannelConfig.ignoreBodySlimTip.boolToInt()

    override val hiddenAllBubbleTip: Int
      get() = this@createChannelConfig.hiddenAllBubbleTip.boolToInt()

    override val beautyEffectPanelDefaultIndex: Int
      get() = this@createChannelConfig.beautyEffectPanelDefaultIndex.integerToInt()

    override val hiddenShapeSectionName: Int
      get() = this@createChannelConfig.hiddenShapeSectionName.boolToInt()

    override val beautyItemTitleShowMode: BeautyItemTitleShowMode
      get() {
        // 1 = WidthExactly (extension carries the JSON), 0 = WidthAtMost
        val ret = when (val mode = this@createChannelConfig.shapeTitleShowMode) {
          is ShapeTitleShowMode.WidthExactly -> {
            // For example, WidthExactly(END, 2) becomes mode 1 with extension {"ellipsize" :
            // "END", "maxLine" : 2}, which mapToShapeTitleMode parses back to the same values.
            BeautyItemTitleShowMode(
              1,
              """{
    "ellipsize" : "${mode.ellipsize}",
    "maxLine" : ${mode.maxLine}
  }"""
            )
          }
          else -> BeautyItemTitleShowMode(0)
        }

        return ret
      }
  }
}

fun BeautyItemTitleShowMode.mapToShapeTitleMode(): ShapeTitleShowMode {
  // A cache hit returns at once, without parsing again.
  titleModeCache[this]?.let { return it }

  if (mode == 1) {
    // only successfully parsed results are cached
    val ret = try {
      // A null or empty extension skips parsing and yields END with maxLine 1.
      val json = if (extension.isNullOrEmpty()) null else JSONObject(extension)
      // optString returns an empty string for a missing key; that, like any unknown name, falls to
      // END.
      val ellipsize = json?.optString("ellipsize")?.let {
        when (it) {
          "END" -> TextUtils.TruncateAt.END
          "START" -> TextUtils.TruncateAt.START
          "MARQUEE" -> TextUtils.TruncateAt.MARQUEE
          "MIDDLE" -> TextUtils.TruncateAt.MIDDLE
          else -> TextUtils.TruncateAt.END
        }
      } ?: TextUtils.TruncateAt.END
      // A missing or non-numeric maxLine gives 1.
      val maxLine = json?.optInt("maxLine", 1) ?: 1
      ShapeTitleShowMode.WidthExactly(ellipsize, maxLine).also { titleModeCache[this] = it }
    } catch (e: Exception) {
      // Malformed JSON is logged, and the fallback below is not cached, so the same input is
      // parsed again on the next call.
      LogWrapper.error(TAG, "[mapToShapeTitleMode] beautyTitleShowMode:$this, error", e)
      ShapeTitleShowMode.WidthExactly(TextUtils.TruncateAt.END, 1)
    }
    return ret
  }

  // Any mode other than 1 maps here and is not cached.
  return ShapeTitleShowMode.WidthAtMost
}
