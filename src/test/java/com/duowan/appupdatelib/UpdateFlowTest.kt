package com.duowan.appupdatelib

import android.app.ActivityThread
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.download.MultiDownload
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.MD5Utils
import com.yy.dorlania.R
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.gc.upgrade.AppUpgradeMgr
import com.yy.mobile.gc.upgrade.CheckUpdateListener
import com.yy.mobile.gc.upgrade.UpgradeApkPopupComponent
import com.yy.mobile.util.AllowPrivacyUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.update.UpdateServer
import java.io.File

/**
 * App update as the app runs it: after consent the start sets up the updater (InitCommonSdkOnCreateTask ->
 * AppUpgradeMgr.initUpgradeSdk), the updater's host setting points it at the stand-in update server, and
 * AppUpgradeMgr's checks ask check4update; the prompt's button downloads through the bound DownloadService, the
 * file's MD5 is checked and it goes to the installer through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {
    private val apk = ByteArray(200_000) { (it * 31 % 251).toByte() }
    private val app get() = RuntimeEnvironment.getApplication()
    private var server: UpdateServer? = null
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        awaitAppStart()
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy() // consent sets up the updater
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric does not start bound services itself: it hands over the service's binder.
        val binder = Robolectric.setupService(DownloadService::class.java).onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), binder)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server?.stop()
        AppUpgradeMgr.destroyUpgrade() // the updater's session ends with the app (its state outlives Robolectric's app)
    }

    /** The stand-in offers [version] to the app id that the start gave the updater, reached by its host setting. */
    private fun serve(version: String) {
        server = UpdateServer(UpdateManager.appId, "", version, apk, false).also {
            UpdateManager.setHost(it.start())
            it.trustedByTheJdk()
        }
    }

    /**
     * The installer's start, as the updater's context records it: the updater keeps the context of the app's first
     * start (its singletons outlive Robolectric's per-test Application, as they would live on in one process).
     */
    private fun installStarted(): Intent? = ReflectionHelpers.callInstanceMethod(shadowOf(ReflectionHelpers.getField<ActivityThread>(
        (UpdateManager.appContext as Application).baseContext, "mMainThread").instrumentation), "peekNextStartedActivity")

    private fun prompt() = activity.supportFragmentManager.fragments.filterIsInstance<UpgradeApkPopupComponent>().singleOrNull()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun downloaded() = FileUtils.getDownloadApk("upgrade" + File.separator + "download", "app-9.9.0.apk")

    @Test
    fun newerVersionIsFoundDownloadedAndVerified() {
        serve("9.9.0")
        val packageInstaller = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(packageInstaller)
        shadowOf(app.packageManager).addIntentFilterForActivity(packageInstaller,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataType("application/vnd.android.package-archive") })
        AppUpgradeMgr.checkForUpdate(activity)
        waitFor { prompt()?.view != null }
        val view = prompt()!!.requireView()
        assertEquals("9.9.0", view.findViewById<TextView>(R.id.tv_version).text.toString())
        view.findViewById<View>(R.id.tv_confirm).performClick() // the user takes the update
        waitFor { installStarted() != null }
        assertArrayEquals(apk, downloaded().readBytes())
        assertEquals(UpdateServer.md5(apk), MD5Utils.computeFileMd5(downloaded()))
        // the verified package goes to the system's installer through the app's FileProvider
        val install = installStarted()!!.data.toString()
        assertTrue(install, install.startsWith("content://com.yy.dorlania.updateFileProvider/") && install.endsWith("/app-9.9.0.apk"))
        // the prompt now offers to install the downloaded package again
        assertEquals("安装新版本", view.findViewById<TextView>(R.id.tv_confirm).text.toString())
    }

    @Test
    fun sameVersionShowsNoUpdate() {
        serve(UpdateManager.sourceVersion)
        var none = false
        AppUpgradeMgr.checkForUpdate(activity, object : CheckUpdateListener {
            override fun onCheckUpdate() {
                none = true
            }
        })
        waitFor { none }
        assertTrue(none)
        assertTrue(prompt() == null)
    }

    @Test
    fun newVersionCheckReportsTheVersionWithoutDownloading() {
        serve("9.9.0")
        var result: Pair<Boolean, String>? = null
        AppUpgradeMgr.checkUpdateWithCallback(activity) { has, version -> result = has to version }
        waitFor { result != null }
        assertEquals(true to "9.9.0", result)
        assertTrue(prompt() == null)
        assertFalse(downloaded().exists())
    }

    @Test
    fun partialDownloadIsContinuedFromWhereItStopped() {
        serve("9.9.0")
        // bytes kept from an earlier download that are not the package's own: continued, the file fails the MD5 check
        val kept = ByteArray(50_000) { 7 }
        File(downloaded().path + ".tmp").writeBytes(kept)
        AppUpgradeMgr.checkForUpdate(activity)
        waitFor { prompt()?.view != null }
        prompt()!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { server!!.reports().any { "code=505" in it } }
        assertTrue(server!!.reports().toString(), server!!.reports().any { "code=505" in it })
        assertFalse(downloaded().exists())
        assertTrue(installStarted() == null)
    }

    @Test
    fun multiThreadDownloadEndsInAnErrorWhenNoAddressHasThePackage() {
        serve("9.9.0")
        val entity = UpdateEntity().apply {
            cdnList = listOf(UpdateManager.host, UpdateManager.host)
            apkUrl = "/apk/app-9.8.0.apk" // not on the server
        }
        var error: Throwable? = null
        MultiDownload(entity, 2, Robolectric.setupService(DownloadService::class.java).FileDownloadListenerWrapper(entity, object : IFileDownloadListener {
            override fun onStart() {}
            override fun onProgress(progress: Long, total: Long) {}
            override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {}
            override fun onError(throwable: Throwable) { error = throwable }
        })).reset()
        waitFor { error != null }
        assertTrue(error != null)
    }
}
