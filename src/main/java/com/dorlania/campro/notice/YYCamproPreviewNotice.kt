/*
 * Watches for a camera preview started from a PC and opens the preview screen when the user is
 * logged in, and passes PC-side status events on to collectors. subscribe() has to run first: it
 * observes the main activity, and once one exists it adds a back-to-foreground listener and a
 * login-success subscription. Both of those launch checkHasPreview, which asks the server on the
 * IO dispatcher and routes to /Campro/Preview. Push notices feed two SharedFlows that have no
 * replay and a one-slot buffer that drops the oldest item, so a collector only sees events that
 * arrive after it starts collecting.
 */
package com.dorlania.campro.notice

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.dorlania.campro.YYCamProPreviewActivity
import com.google.protobuf.nano.MessageNano
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.foreground.IAppForeBackground
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.pb.Result
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object YYCamproPreviewNotice {
    private const val TAG = "YYCamproPreviewNotice"
    /**
     * Holds the current login subscription, so each main-activity emission replaces the previous
     * subscription instead of adding another one.
     */
    private var loginSubscription: Disposable? = null
    /**
     * subscribeLoginSucceed runs on every main-activity emission, so this flag makes sure the
     * foreground listener is registered once; nothing resets it.
     */
    private var backToAppListenerAdded = false

    // 不重放，额外缓冲 1 个事件，满了丢弃最老的事件
    private val _previewNoticeSharedFlow =
        MutableSharedFlow<PreviewNoticeInfo>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * With no active collectors, tryEmit still succeeds but the value is discarded, because replay
     * is 0.
     */
    val previewNoticeFlow: SharedFlow<PreviewNoticeInfo> = _previewNoticeSharedFlow.asSharedFlow()
    // PC 状态事件流
    private val _pcStateSharedFlow =
        MutableSharedFlow<PcState>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)


    /**
     * Receives LOGOUT, HEARTBEAT_TIMEOUT and PCEXIT from the notice handlers in subscribe().
     */
    val pcStateNoticeFlow: SharedFlow<PcState> = _pcStateSharedFlow.asSharedFlow()
    // 创建一个协程作用域
    private val scope = MainScope()

    // 主 Activity 可用后，监听回到前台并订阅登录成功事件
    private fun subscribeLoginSucceed(mainActivity: Activity?) {
        // The LiveData can deliver null before a main activity exists, and nothing is subscribed
        // until a non-null value arrives.
        if (mainActivity == null) {
            return
        }

        MLog.logInfo(TAG, "receive mainActivity")
        if (!backToAppListenerAdded) {
            backToAppListenerAdded = true
            IAppForeBackground.getInstance().addBackToAppListener { checkPreviewOnBackToApp() }
        }

        // 如果之前存在订阅，先关闭
        loginSubscription?.dispose()
        loginSubscription =  RxBus.getDefault()
            .toObservable(IAuthClient_onLoginSucceed_EventArgs::class.java)
            .subscribe {
                checkPreviewAfterLogin(it)
            }
    }

    // 检查预览数据（返回应用时）
    private fun checkPreviewOnBackToApp() {
        scope.launch {
            checkHasPreview("backToApp")
        }
    }
    // 检查预览数据（登录成功后）
    private fun checkPreviewAfterLogin(args: IAuthClient_onLoginSucceed_EventArgs) {
        scope.launch {
            YYActivityManager.INSTANCE.getMainActivity()
            // Suspends for 1000 ms without blocking the main thread, then runs the check.
            delay(1000)
            checkHasPreview("onLoginSucceed_EventArgs")
        }
    }
    // 定义一个挂起函数 checkHasPreview，用于校验是否有预览，有则打开预览页；请求成功返回 true
    suspend fun checkHasPreview(from:String): Boolean = withContext(Dispatchers.IO) {
        MLog.logInfo(TAG, "invoke checkHasPreview from: $from")
        // 构建 PreviewAppCheckReq 请求对象
        val body = Auth.PreviewAppCheckReq()
        // Sends an empty request message, so every field keeps its protobuf default.
        val data = MessageNano.toByteArray(body)
        // 使用 service 发送请求
        val serviceResult = HydraDelegate.pbServiceApi.sendRequest(
            "", 1020, 43, "0", data
        )
        // 处理请求结果
        when (serviceResult) {
            is Result.Success -> {
                val resDate = serviceResult.value
                // The Success value is expected to be the raw response bytes; the cast throws if
                // it is any other type.
                val rsp: Auth.PreviewAppCheckResp = MessageNano.mergeFrom(
                    Auth.PreviewAppCheckResp(),
                    resDate as ByteArray
                ) as Auth.PreviewAppCheckResp

                val isLogin = LoginUtil.isLoggedIn()
                // Only code 0 counts as a preview being available; every other code skips
                // navigation but still returns true.
                val hasPreview = rsp.code == 0
                MLog.logInfo(TAG, "checkHasPreview: $hasPreview, isLogin: $isLogin")
                // 有预览且已登录时，若当前不在预览页则打开预览页
                if(hasPreview&&isLogin){
                    val curAct = YYActivityManager.INSTANCE.getCurrentActivity()
                    MLog.logInfo(TAG, "curAct: $curAct")
                    // Routing is skipped when the preview screen is already on top, so a second
                    // copy is not opened.
                    if(curAct !is YYCamProPreviewActivity){
                        ARouter.getInstance().build("/Campro/Preview").navigation()
                    }
                }
                return@withContext true
            }

            else -> {
                // 请求失败
                MLog.logInfo(TAG, "checkHasPreview fail: $serviceResult")
                return@withContext false
            }
        }
    }

    fun subscribe() {
        MLog.logInfo(TAG, "subscribe invoke...")
        // Each call to subscribe() adds another forever-observer and another handler for each
        // notice, so events would be handled twice if it were called twice.
        YYActivityManager.INSTANCE.getMainActivityData().observeForever { subscribeLoginSucceed(it) }
        HydraDelegate.pbServiceApi.subscribeNotify(
            1020,
            39,
            Auth.PreviewPcCallNotice()
        ) { item ->
            if(item!=null){
                val isBackground =
                    IAppForeBackground.getInstance().isAppOnBackground
                val isLogin = LoginUtil.isLoggedIn()
                MLog.logInfo(
                    TAG,
                    "onReceive previewPcCallNotice ${item.code},msg: ${item.message}, ".plus("isAppBackground:$isBackground, isLogin:$isLogin")
                )
                // Notices that arrive while logged out are dropped completely: there is no
                // navigation and nothing is emitted.
                if(isLogin){
                    // For example, code 1 while the app is in the background is emitted but does
                    // not open the screen, and code 3 in the foreground is only emitted.
                    if(item.code==1&&!isBackground){
                        // PC 发起预览且应用在前台时打开预览页
                        ARouter.getInstance().build("/Campro/Preview").navigation()
                    }
                    // With DROP_OLDEST, tryEmit never fails, so this log always reports true.
                    MLog.logInfo(TAG, "emit noticeInfo success: ${_previewNoticeSharedFlow.tryEmit(PreviewNoticeInfo(item.code,item.message))}")
                }

            }
        }

        HydraDelegate.pbServiceApi.subscribeNotify(
            1020,
            103,
            Auth.StateSyncNotice()
        ) { item ->
            if (item != null) {
                // Every state other than 2 is ignored.
                val pcState: Int = item.state
                // 2 表示 PC 已登出
                if (2 == pcState) {
                    MLog.logInfo(TAG, "onReceive pcStateSyncNotice $pcState")
                    // 发射数据
                    MLog.logInfo(TAG, "emit pcState logout success: ${_pcStateSharedFlow.tryEmit(PcState.LOGOUT)}")
                }
            }
        }

        HydraDelegate.pbServiceApi.subscribeNotify(
            1020,
            106,
            Auth.HeartbeatTimeoutNotice()
        ) { item ->
            if (item != null) {
                MLog.logInfo(TAG, "onReceive pc heartbeatTimeoutNotice ")
                // 发射数据
                _pcStateSharedFlow.tryEmit(PcState.HEARTBEAT_TIMEOUT)
            }
        }

        HydraDelegate.pbServiceApi.subscribeNotify(
            1020,
            101,
            Auth.PcCallNotice()
        ) { item ->
            // 5 表示 PC 退出
            if (item != null && item.kind == 5) {
                // Notices of any other kind are ignored.
                MLog.logInfo(TAG, "onReceive pcCallNotice pcexit")
                // 发射数据
                _pcStateSharedFlow.tryEmit(PcState.PCEXIT)
            }
        }
    }
}
