package com.yy.mobile.util

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The extension that GalleryUiMethods names a picked picture by comes from the file's own name, not from a
 * dotted folder above it; a copy from a file that is gone reports failure, so GalleryUiMethods keeps the source's path.
 */
@RunWith(RobolectricTestRunner::class)
class BasicFileUtilsTest {

    @Test
    fun aFileWithoutExtensionInTheAppsFolderHasNone() {
        assertEquals("", BasicFileUtils.getFileExtension("/data/user/0/com.yy.dorlania/cache/photo"))
        assertEquals(".jpg", BasicFileUtils.getFileExtension("/data/user/0/com.yy.dorlania/cache/photo.JPG"))
    }

    @Test
    fun aCopyFromAMissingFileFails() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        assertFalse(BasicFileUtils.copyFileSilently(File(dir, "gone.jpg").path, File(dir, "copy.jpg").path))
    }
}
