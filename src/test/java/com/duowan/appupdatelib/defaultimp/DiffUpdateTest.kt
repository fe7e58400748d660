/*
 * Checks that a diff package handed to the download filter is merged with the installed version's
 * package into the new one, and that a truncated diff or a missing base package ends in an error.
 * Each test goes through merge. It writes the base and the diff where the entity's file names
 * point and reports the diff as downloaded. It then runs the patch service on the intent the
 * filter started and drains the main looper so the listener's callbacks land in a list. The list
 * holds error messages as strings and merged files as byte arrays, so its size and element types
 * show which callback fired.
 */
package com.duowan.appupdatelib.defaultimp

import android.content.Intent
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.UpdatePref
import com.yy.patch.YYPatchService
import com.yy.patch.bsdiffPatch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A downloaded diff package (urlMode 1) is merged with the installed version's package by
 * YYPatchService into the new package; a broken diff ends in an error.
 */
@RunWith(RobolectricTestRunner::class)
class DiffUpdateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Two 5000-byte inputs with different repeating periods (97 and 89), so old and new differ
     * almost everywhere and only a correct merge gives back new.
     */
    private val old = ByteArray(5000) { (it % 97).toByte() }
    private val new = ByteArray(5000) { (it % 89).toByte() }

    private fun patch() = bsdiffPatch(old, new)

    private fun merge(diffBytes: ByteArray, base: ByteArray? = old): List<Any> {
        UpdateManager.setAppId("dorlania").setSourceVersion("3.3.0").checkUpdateSuccess(app)
        UpdatePref.instance().setCacheDir("upgrade")
        val entity = UpdateEntity().apply {
            urlMode = 1
            apkUrl = "/apk/app-3.4.0.apk"
            diffUrl = "/diff/3.3.0-3.4.0.patch"
            deltaUrl = "/apk/app-3.3.0.apk"
        }
        // The delete runs before the optional write, so with base = null no installed package
        // exists, and a base written by an earlier test can't leak in.
        FileUtils.getDownloadApk("upgrade", entity.deltaFileName).apply { parentFile?.mkdirs(); delete(); base?.let { writeBytes(it) } }
        val diff = FileUtils.getDownloadApk("upgrade", entity.diffFileName).apply { writeBytes(diffBytes) }
        val results = mutableListOf<Any>()
        FileDownloadListenerFileter(app, entity, object : IFileDownloadListener {
            override fun onStart() {}
            override fun onProgress(progress: Long, total: Long) {}
            override fun onError(throwable: Throwable) {
                results += throwable.message!!
            }

            override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
                results += file.readBytes()
            }
        }).onDownloadSuccess(diff, entity)
        // Robolectric starts no service by itself: run the one the app asked for.
        val intent: Intent = shadowOf(app).nextStartedService
        // buildService only creates the service, so onHandleIntent is called directly; without it
        // no merge happens and results stays empty.
        Robolectric.buildService(YYPatchService::class.java, intent).create().get().onHandleIntent(intent)
        // Idling delivers any callback posted to the main thread before results is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return results
    }

    @Test
    fun diffIsMergedIntoTheNewPackage() {
        val results = merge(patch())
        assertEquals(1, results.size)
        assertArrayEquals(new, results[0] as ByteArray)
    }

    @Test
    fun brokenDiffEndsInAnError() {
        // copyOf(40) keeps only the first 40 bytes of the patch, which leaves a diff that can't be
        // applied.
        assertEquals(listOf<Any>("差分升级合并失败"), merge(patch().copyOf(40)))
    }

    @Test
    fun missingInstalledPackageEndsInAnError() {
        assertEquals(listOf<Any>("差分升级合并失败"), merge(patch(), base = null))
    }
}
