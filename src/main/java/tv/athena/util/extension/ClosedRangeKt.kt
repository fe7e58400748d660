/*
 * Returns a uniformly random Int in the range, both ends included.
 */
@file:JvmName("ClosedRangeKt")

package tv.athena.util.extension

import java.util.Random

fun ClosedRange<Int>.randomInt(): Int {
    val result = Random().nextInt(endInclusive + 1 - start)
    return start + result
}
