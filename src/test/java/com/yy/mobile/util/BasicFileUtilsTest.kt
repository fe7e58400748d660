package com.yy.mobile.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The extension that GalleryUiMethods names a picked picture by comes from the file's own name, not from a
 * dotted folder above it.
 */
@RunWith(RobolectricTestRunner::class)
class BasicFileUtilsTest {

    @Test
    fun aFileWithoutExtensionInTheAppsFolderHasNone() {
        assertEquals("", BasicFileUtils.getFileExtension("/data/user/0/com.yy.dorlania/cache/photo"))
        assertEquals(".jpg", BasicFileUtils.getFileExtension("/data/user/0/com.yy.dorlania/cache/photo.JPG"))
    }
}
