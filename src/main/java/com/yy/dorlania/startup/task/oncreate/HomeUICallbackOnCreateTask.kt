/*
 * Main-thread startup task that waits six seconds after privacy consent and then initializes the
 * feedback report service. execute calls scheduleAfterPrivacy, which starts the timer at once or
 * on a PrivacyAllowEvent. The timer calls onHomeUiReady on the main thread, and that method builds
 * a FeedBackConfig and hands it to the IFeedBackReportService found through Axis. The homeUiReady
 * flag limits feedback setup to once per instance.
 */
package com.yy.dorlania.startup.task.oncreate

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.FeedBackHttpImpl
import com.cyvonor.feedback.impl.IFeedBackReportService
import com.duowan.basesdk.feedback.FeedbackManager
import com.yy.dorlania.appid.BeautyAppId
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.luoxi.startup.ThreadMode
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.log.MLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import tv.athena.core.axis.Axis

class HomeUICallbackOnCreateTask(private val application: Application) : SchedulerBase() {

    companion object {
        private const val TAG = "HomeUICallbackOnCreateTask"
    }

    /**
     * Set on the first onHomeUiReady call; any later timer firing returns at once.
     */
    private var homeUiReady = false
    /**
     * Holds the latest timer subscription; each scheduleTimeout call replaces it.
     */
    private var timeoutDisposable: Disposable? = null

    @SuppressLint("CheckResult")
    private fun scheduleAfterPrivacy() {
        if (MiscUtils.isPrivacyAllowed()) {
            scheduleTimeout()
        } else {
            // Each PrivacyAllowEvent starts a new six-second timer; the homeUiReady flag keeps
            // only the first firing effective.
            RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java).subscribe {
                scheduleTimeout()
            }
        }
    }

    @MainThread
    private fun onHomeUiReady() {
        if (homeUiReady) return
        homeUiReady = true
        MLog.logInfo(TAG, "onHomeUIReady")
        timeoutDisposable?.dispose()
        // 开始初始化反馈任务
        initFeedbackReport(application)
    }

    private fun scheduleTimeout() {
        // just emits one item, delay holds it for six seconds on RxJava's computation scheduler,
        // and observeOn moves delivery to the main thread that onHomeUiReady requires. With
        // consent at launch, feedback setup starts about six seconds after execute.
        timeoutDisposable = Observable.just("")
            .delay(6, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onHomeUiReady() },
                { e: Throwable -> MLog.logError(TAG, "timeout ui callback error:$e") }
            );
    }

    private fun initFeedbackReport(application: Application) {
        val uid = LoginUtil.getLoggedUid()
        val isTest = BasicConfig.getInstance().isDebuggable
        // The second component of the domain config is ignored, and only the first host in the
        // list is used.
        val (serviceHosts, _) = DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.FEEDBACK_SDK)
        val connectServiceHost = serviceHosts[0]
        MLog.logInfo(TAG, "initForceFeedBackTask uid: $uid isTest：$isTest connectServiceHost:$connectServiceHost")

        val appId = BeautyAppId().getFeedbackAppId()
        val channelId = AppMetaDataUtil.getChannelID(application)
        val clientId = HiidoSDK.instance().getHdid(application)
        val httpImpl = FeedBackHttpImpl()

        val config = FeedBackConfig(
            isTest,
            appId,
            uid,
            channelId,
            clientId,
            connectServiceHost,
            httpImpl
        )
        // 启动反馈服务
        try {
            // With no service from Axis the block is skipped. Otherwise the calls run in order,
            // and an exception in any of them skips the rest and is logged below.
            Axis.getService(IFeedBackReportService::class.java)?.apply {
                init(application, config)
                getServerReportTask(uid)
                registerTaskHydraBroadCast()
                FeedbackManager.initFeedback()
            }
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "initFeedBackReportTask error", e)
        }
    }

    override fun getThreadMode(): ThreadMode {
        return ThreadMode.MAIN
    }

    override fun execute(context: Context) {
        val startTime = System.currentTimeMillis()
        scheduleAfterPrivacy()
        // Measures only the scheduling, not the feedback setup, which happens later.
        Log.i("YYStartup", "homeUICallbackTime cost:${(System.currentTimeMillis() - startTime)}")
    }

    override fun dependencies(): List<String> = mutableListOf(InitCfgOnCreateTask::class.java.name)
}
