package tv.athena.live.beauty.ui.focus

internal var lastLockStatus = false

// Maps a 0..100 progress onto the range [min, max]
internal fun Int.progressToValue(max: Float, min: Float): Float {
    // Parameters are max before min; progress is clamped to 0..100, e.g. 50 with min 0.2, max 0.8
    // gives 0.5.
    val progress = coerceAtLeast(0).coerceAtMost(100)
    return min + (progress / 100.0f) * (max - min)
}

// Maps a value in [min, max] back to a 0..100 progress
internal fun Float.valueToProgress(max: Float, min: Float): Int {
    val value = coerceAtLeast(min).coerceAtMost(max)
    // toInt truncates, so 0.5 in 0.2..0.8 gives 50.
    return ((value - min) / (max - min) * 100).toInt()
}
