/*
 * Tracks whether the phone permission is held and posts AfterPrivacyAndPermissionEvent on the
 * RxBus when startup may continue. The cached flag hasPhonePermissions is filled lazily from the
 * permission handler. It is updated only through the OAID event, a finished permission request or
 * initFromOaid. initialize should run early: it subscribes to the OAID event, then either
 * dispatches at once if privacy is already allowed or waits for PrivacyAllowEvent.
 */
package com.yy.dorlania.init

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.yy.dorlania.init.handler.PermissionHandlerLoader
import com.yy.dorlania.stat.HiidoManager
import com.yy.luoxi.privacy.AfterOaidEvent
import com.yy.luoxi.privacy.AfterPrivacyAndPermissionEvent
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.IdentifyIdUtils
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog

import java.util.concurrent.atomic.AtomicBoolean

object AppStartPermission {

    private const val TAG: String = "AppStartPermission"
    const val DEFAULT_ALLOWED: Int = 1
    /**
     * Lazy, so the handler is first asked when any member reads the flag; later updates use
     * compareAndSet(false, …) or set(true), so a true value is never cleared.
     */
    private val hasPhonePermissions: AtomicBoolean by lazy {
        AtomicBoolean(PermissionHandlerLoader.handler.hasPermission())
    }

    private fun dispatchPermissionAction() {
        MLog.logInfo(TAG, "dispatch permissionAction, hasPhonePermissions:$hasPhonePermissions")
        if (hasPhonePermissions.get()) {
            RxBus.getDefault().post(AfterPrivacyAndPermissionEvent(true))
        }
    }

    @JvmStatic
    private fun onOaidReady(e: AfterOaidEvent) {
        // An empty OAID makes this ignore the event; otherwise the event is posted even when the
        // permission is still missing, unlike dispatchPermissionAction, which checks the flag.
        if (IdentifyIdUtils.getOaid().length > 0) {
            hasPhonePermissions.compareAndSet(false, PermissionHandlerLoader.handler.hasPermission())
            MLog.logInfo(
                TAG,
                "dispatch permissionAction after oaid:" + IdentifyIdUtils.getOaid() + " hasPhonePermissions:$hasPhonePermissions"
            )
            HiidoManager.reportAppRun()
            RxBus.getDefault().post(AfterPrivacyAndPermissionEvent(true))
        }
    }


    @SuppressLint("CheckResult")
    fun initialize(context: Context) {
        MLog.logInfo(TAG, "initialize hasPhonePermissions:$hasPhonePermissions")
        RxBus.getDefault().toObservable(AfterOaidEvent::class.java).subscribe { onOaidReady(it) }

        if (MiscUtils.isPrivacyAllowed()) {
            MLog.logInfo(TAG, "initialize dispatch permissionAction")

            dispatchPermissionAction()
        } else {
            RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java)
                .subscribe {
                    MLog.logInfo(TAG, "initialize dispatch permissionAction, after privacy")
                    dispatchPermissionAction()
                }
        }
    }


    /**
     * 是否已经获得权限
     */
    fun isPermissionGranted(): Boolean {
        // Queries the handler on each call, unlike hasPhonePermission, which returns the cached
        // flag.
        return PermissionHandlerLoader.handler.hasPermission()
    }

    /**
     * 判断是否拥有权限
     */
    val hasPhonePermission: Boolean
            get() {
        MLog.logInfo(TAG, "hasPhonePermission:$hasPhonePermissions")

        return hasPhonePermissions.get()
    }

    fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        MLog.logInfo(TAG, "requestPermission")

        // This only logs; the request below still runs when the flag is already true.
        if (hasPhonePermissions.get()) {
            MLog.logInfo(TAG, "hasPhonePermissions is True. requestPermission return")
        }
        // After the handler finishes, the flag is refreshed, startup is reported, the caller's
        // callback runs, and only then is the event posted.
        PermissionHandlerLoader.handler.requestPermission(activity, beforePermission, afterPermission = {
            hasPhonePermissions.compareAndSet(
                false,
                PermissionHandlerLoader.handler.hasPermission()
            )
            PrimaryTask.reportStartup()
            afterPermission?.invoke()
            MLog.logInfo(TAG, "requestPermission dispatch permissionAction")

            RxBus.getDefault().post(AfterPrivacyAndPermissionEvent(true))
        })
    }

    fun initFromOaid(oaid: String) {
        hasPhonePermissions.let {
            synchronized(it) {
                // Sets the flag without asking the handler when the OAID is non-empty and contains
                // no run of five zeros; locking the same AtomicBoolean keeps concurrent calls of
                // this method from both posting.
                if (!it.get() && oaid.length > 0 && !oaid.contains("00000")) {
                    MLog.logInfo(TAG, "initFinishHiido initFinishHiido")
                    it.set(true)
                    HiidoManager.reportAppRun()
                    RxBus.getDefault().post(AfterPrivacyAndPermissionEvent(true))
                }
            }
        }
    }
}
