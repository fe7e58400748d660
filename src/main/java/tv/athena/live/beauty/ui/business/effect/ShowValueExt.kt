package tv.athena.live.beauty.ui.business.effect

import kotlin.math.roundToInt

/*
 * A setting whose value a seek bar shows [multiplicand] times over (an effect's showMultiplicand): the bar's int
 * progress and the value stand in that ratio.
 */

/** The progress a seek bar shows for [value]. */
fun valueToProgress(value: Float, multiplicand: Double): Int = (value * multiplicand).roundToInt()

/** The value of a seek bar's [progress]. */
fun progressToValue(progress: Int, multiplicand: Double): Float = (progress / multiplicand).toFloat()

/** The progress this value shows as. */
fun Float.toShowValue(multiplicand: Double): Int = valueToProgress(this, multiplicand)
