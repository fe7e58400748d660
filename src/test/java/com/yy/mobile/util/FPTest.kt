package com.yy.mobile.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * FP.orEmptyArray gives a missing array back as an empty one of the caller's element type.
 */
@RunWith(RobolectricTestRunner::class)
class FPTest {

    @Test
    fun aMissingTypedArrayBecomesAnEmptyOne() {
        val names: Array<String> = FP.orEmptyArray(null)
        assertEquals(0, names.size)
    }
}
