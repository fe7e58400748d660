package tv.athena.live.beauty.ui.business.effect

import kotlin.math.roundToInt

/*
 * An effect's strength is a float (1 is full strength); the seek bars show it as an int progress in hundredths.
 */

/** The seek-bar progress of a strength. */
fun Float.toProgress(): Int = (this * 100).roundToInt()

/** The seek-bar progress of a strength read from effect parameters. */
fun Float.parseProgress(): Int = toProgress()

/** The strength of a seek-bar progress. */
fun Int.toEffectProgress(): Float = this / 100f

/** The strength of a seek-bar progress, as the filter sliders report it. */
fun Int.toProgressValue(): Float = toEffectProgress()

/** The element at [index], or null when the list is shorter. */
fun <T> List<T>.safeGet(index: Int): T? = getOrNull(index)

/** Runs the block when both values are there; null otherwise. */
inline fun <A, B, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null
