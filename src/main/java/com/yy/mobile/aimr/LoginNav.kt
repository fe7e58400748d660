/*
 * Starts a single automatic login through the ILoginCore service and opens the login page when it
 * fails. If isSplashFinished is still false at that moment, it waits on that flow and opens login
 * once the flow becomes true, so that wait ends only when some caller sets isSplashFinished to
 * true.
 */
package com.yy.mobile.aimr

import com.duowan.basesdk.userapi.ILoginCore
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.framework.coroutine.GCScope
import com.yy.mobile.util.log.MLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

object LoginNav {

    const val TAG = "LoginNav"

    /**
     * Holds the coroutine that waits for the splash; it cancels itself after opening login.
     */
    var job: Job? = null

    /**
     * Set on the first autoLogin call so that any later call returns early.
     */
    private var isCheck = AtomicBoolean(false)
    private var isGotoLogin = AtomicBoolean(false)
    /**
     * A StateFlow hands its current value to a new collector, so a true set before collection
     * starts still opens login.
     */
    val isSplashFinished = MutableStateFlow(false)
    private fun openLogin() {
        MLog.logInfo(TAG, "openLogin")
        DartsApi.getDartsNullable(ILoginCore::class.java).login {
            MLog.logInfo(TAG, "openLogin 登录结果：$it")
        }

    }

    fun autoLogin() {
        MLog.logError(TAG, "autoLogin isCheck:${isCheck.get()}")
        if (isCheck.get()) return
        isCheck.set(true)
        // Start time used to log how many milliseconds a successful autoLogin took.
        val udbTime = System.currentTimeMillis()
        DartsApi.getDartsNullable(ILoginCore::class.java).autoLogin {
            MLog.logInfo(TAG, "autoLogin result: $it")
            if (!it.success) {
                MLog.logInfo(TAG, "autoLogin isSplashFinished:${isSplashFinished.value}")
                if (isSplashFinished.value) {
                    openLogin()
                } else {
                    // Wait for the splash screen to finish before opening the login page
                    job = GCScope.getMainScope().launch {
                        // This collect never completes by itself; cancelling job after the first
                        // true keeps a later false-then-true change from opening login again.
                        isSplashFinished.collect {
                            MLog.logInfo(TAG, "autoLogin collect isSplashFinished:$it")
                            if (it) {
                                openLogin()
                                job?.cancel()
                            }
                        }
                    }
                }
            } else {
                MLog.logInfo(TAG, "autoLogin udb登录耗时 ${System.currentTimeMillis() - udbTime}")
            }
        }
    }


}
