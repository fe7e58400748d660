/*
 * Checks that BeautyModifyStatus names the marked kinds, beauty before gesture, that only a Beauty
 * mark turns its modified flow true, and that reset clears both.
 */
package com.yy.dorlania.beauty

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.athena.live.beauty.bean.ModifyType

class BeautyModifyStatusTest {

    /**
     * The status outlives a single test, so each test ends with a reset.
     */
    @After
    fun tearDown() = BeautyModifyStatus.reset()

    @Test
    fun namesTheChangedKindsInOrderAndOnlyBeautyMarksModified() {
        BeautyModifyStatus.markModified(ModifyType.GESTURE)
        BeautyModifyStatus.markModified(null)
        assertFalse(BeautyModifyStatus.getModifiedFlow().value)

        BeautyModifyStatus.markModified(ModifyType.Beauty)
        assertTrue(BeautyModifyStatus.getModifiedFlow().value)
        assertEquals("美颜、手势", BeautyModifyStatus.getModifyTypesText())

        BeautyModifyStatus.reset()
        assertFalse(BeautyModifyStatus.hasModifications())
        assertEquals("", BeautyModifyStatus.getModifyTypesText())
    }
}
