/*
 * Holds the process-wide light detection bubble disable flag and maps integer codes to
 * LightIdentifyType.
 */
@file:JvmName("LightIdentifyRepositoryKt")

package tv.athena.live.beauty.ui.light

public var disableLightDetectBubble: Boolean = false

internal fun Int.toIdentifyType(): LightIdentifyType {
    // Codes 0 to 4 map in order; any other value, such as -1 or 5, falls back to Normal.
    return when (this) {
        0 -> LightIdentifyType.Normal
        1 -> LightIdentifyType.SeverelyAbnormal
        2 -> LightIdentifyType.SlightLyBright
        3 -> LightIdentifyType.SlightLyDark
        4 -> LightIdentifyType.NoSubjectScene
        else -> LightIdentifyType.Normal
    }
}
