package com.duowan.appupdatelib

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.http.IHttpClient
import com.duowan.appupdatelib.listener.ICheckListener
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.InstallUtils
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.update.UpdateServer
import java.io.File

/**
 * App update against the stand-in update server: check4update, config XML, download through the
 * bound DownloadService, MD5 of the file, install through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {
    private val apk = ByteArray(200_000) { (it * 31 % 251).toByte() }
    private lateinit var server: UpdateServer
    private lateinit var activity: Activity

    private val events = mutableListOf<String>()
    private var downloaded: File? = null
    private var entity: UpdateEntity? = null

    @Before
    fun setUp() {
        server = UpdateServer("dorlania", "", "3.4.0", apk, false)
        val host = server.start()
        val app = RuntimeEnvironment.getApplication()
        UpdateManager.setAppId("dorlania").setSourceVersion("3.3.0")
            .setHttpClient(object : IHttpClient {
                override val client: OkHttpClient = server.client()
            })
            .checkUpdateSuccess(app)
        UpdateManager.setHost(host)
        // Robolectric does not start bound services itself: it hands over the service's binder.
        val binder = Robolectric.setupService(DownloadService::class.java).onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), binder)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun check(type: Int) {
        UpdateManager.createBuilder(activity)
            .setDownloadDir("upgrade")
            .setFileDownloadListener(object : IFileDownloadListener {
                override fun onStart() {}
                override fun onProgress(progress: Long, total: Long) {}
                override fun onError(throwable: Throwable) {
                    events += "error ${throwable.message}"
                }

                override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
                    downloaded = file
                    entity = updateEntity
                }
            })
            .setUpdateDialog(object : IUpdateDialog {
                override fun showUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                    events += "found ${updateInfo.targetVer}"
                    updateHelper.startDownload(updateInfo)
                }

                override fun showForceUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                    events += "auto ${updateInfo.targetVer}"
                }

                override fun showNoUpdateDialog(updateHelper: IUpdateHelper) {
                    events += "none"
                }

                override fun showMessage(msg: String) {}
                override fun showInstallDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {}
            })
            .apply {
                checkListener = object : ICheckListener {
                    override fun onCheckStarted() {}
                    override fun onCheckCompleted() {}
                    override fun onCheckFailed(code: Int) {
                        events += "failed $code"
                    }
                }
            }
            .build()
            .checkUpdate(type)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun newerVersionIsFoundDownloadedAndVerified() {
        check(1)
        waitFor { downloaded != null || events.any { it.startsWith("error") } }
        assertEquals("found 3.4.0", events.first())
        assertArrayEquals(apk, downloaded!!.readBytes())
        assertEquals(UpdateServer.md5(apk), com.duowan.appupdatelib.utils.MD5Utils.computeFileMd5(downloaded))

        // the verified package goes to the system's installer through the app's FileProvider
        val app = RuntimeEnvironment.getApplication()
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataType("application/vnd.android.package-archive") })
        InstallUtils.installApk(entity!!, downloaded!!)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(install, install.startsWith("content://com.yy.dorlania.updateFileProvider/") && install.endsWith("/app-3.4.0.apk"))
    }

    @Test
    fun sameVersionShowsNoUpdate() {
        UpdateManager.setSourceVersion("3.4.0")
        check(1)
        waitFor { events.contains("none") }
        assertEquals(listOf("failed 1", "none"), events)
        UpdateManager.setSourceVersion("3.3.0")
    }

    @Test
    fun automaticCheckOffersTheVersionWithoutDownloading() {
        check(0)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("auto 3.4.0"), events)
        assertTrue(downloaded == null)
    }

    @Test
    fun partialDownloadIsContinuedFromWhereItStopped() {
        val kept = ByteArray(50_000) { 7 }
        File(FileUtils.getDownloadApk("upgrade", "app-3.4.0.apk").path + ".tmp").writeBytes(kept)
        check(1)
        waitFor { downloaded != null || events.any { it.startsWith("error") } }
        assertArrayEquals(kept + apk.copyOfRange(kept.size, apk.size), downloaded!!.readBytes())
    }
}
