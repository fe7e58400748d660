/*
 * Routes service-channel data from the proto manager to registered listeners by app id. The first
 * subscribe triggers one-time setup: it starts a background thread, builds a handler on that
 * thread's looper, makes the svc layer watch the shared handler manager, and then adds the handler
 * to that manager. Each new listener is stored and sends a subscribe request for its app id.
 * Incoming data events go to every listener whose app id matches the event's service type.
 */
package com.cyvonor.feedback.yyp

import android.os.HandlerThread
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.yyproto.api.IProtoMgr
import com.yyproto.api.mobile.YYHandler
import com.yyproto.api.svc.SvcEvent
import com.yyproto.api.svc.SvcRequest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

internal object FeedBackProtocolProcessor {

    /**
     * Started once in initialize; its looper runs the handler callbacks, so listeners are called
     * on this thread rather than on the subscriber's thread.
     */
    private val serviceThread by lazy { HandlerThread(TAG) }
    /**
     * Stays null until initialize runs; initEventHandler skips registration while it is null.
     */
    private var serviceHandler : YYHandler? = null

    /**
     * Checked with compareAndSet so a repeated initialize call, for example from a test, returns
     * early instead of starting the thread again, which would throw.
     */
    private val mInitialized = AtomicBoolean(false)

    /**
     * Copy-on-write, so the handler thread can iterate it while subscribe adds listeners from
     * another thread.
     */
    private val mOnDateReceiveListeners = CopyOnWriteArrayList<OnDateReceiveListener>()

    /**
     * Runs [initialize] and [initEventHandler] once, on first access.
     */
    private val init : Unit by lazy {
        initialize()
        initEventHandler()
    }


    /**
     * If Axis returns no IProtoMgr, the request is dropped silently; exceptions are logged and not
     * rethrown.
     */
    private fun subscribeService(vararg appId : Int){
        try {
            KLog.infoLazy(TAG) {
                "[subscribeService] appId=${appId.joinToString()}"
            }
            val request = SvcRequest.SvcSubscribeReq(appId)
            Axis.getService(IProtoMgr::class.java)?.svc?.sendRequest(request)
        } catch (e: Exception) {
            KLog.errorFormat(TAG, "SvcUtils", "Subscribe error", e)
        }
    }

    fun subscribe(listener: OnDateReceiveListener){
        // Reading the lazy property forces the one-time setup before any listener is registered.
        init
        Log.e("subscribe","subscribe")
        val listeners = mOnDateReceiveListeners
        // Duplicates are found by equals; a repeated listener is logged, and no second subscribe
        // request is sent.
        if (!listeners.contains(listener)) {
            KLog.infoLazy(TAG) {
                "[subscribe] serviceId=${listener.getServiceAppId()}"
            }
            listeners.add(listener)
            // Two distinct listeners with the same app id each send a request, and both receive
            // that id's data.
            subscribeService(listener.getServiceAppId())
        } else {
            KLog.errorLazy(TAG) {
                "[subscribe] is wrong, has subscribe"
            }
        }
    }

    private fun cancelSubscribe(vararg appId : Int){
        try {
            KLog.infoLazy(TAG) {
                "[cancelSubscribe] appId=${appId.joinToString()}"
            }
            val request = SvcRequest.SvcCancelSubscribeReq(appId)
            Axis.getService(IProtoMgr::class.java)?.svc?.sendRequest(request)
        } catch (e: Exception) {
            KLog.errorFormat(TAG, "SvcUtils", "CancelSubscribe error", e)
        }
    }


    @VisibleForTesting
    internal fun initEventHandler() {
        // Must run after initialize, or the handler is still null and nothing is added.
        serviceHandler?.let {
            KLog.infoLazy(TAG) {
                "[initEventHandler] add serviceHandler"
            }
            BasicYYHandlerMgr.getInstance().sdkHandlerManager.add(it)
        }
    }


    @VisibleForTesting
    internal fun initialize() {
        if (!mInitialized.compareAndSet(false, true)) {
            KLog.infoLazy(TAG) {
                "[initialize] has init , return"
            }
            return
        }
        serviceThread.start()
        // Each annotated method receives the event whose message number matches its annotation.
        serviceHandler = object : YYHandler(serviceThread.looper) {
            @MessageHandler(message = 1)
            fun onSvcData(evt: SvcEvent.ETSvcData?) {
                if (evt == null) {
                    KLog.d(TAG, "OnSvcData is null!")
                } else {
                    mOnDateReceiveListeners.forEach {
                        // With a listener app id of 5, only events whose mSvcType is 5 reach it.
                        if (it.getServiceAppId() == evt.mSvcType) {
                            it.onDateReceive(evt.mSvcType, evt.mData)
                        }
                    }
                }
            }

            @MessageHandler(message = 3)
            fun onChannelState(evt: SvcEvent.ETSvcChannelState) {
            }

            @MessageHandler(message = 2)
            fun onSubscribeRes(evt: SvcEvent.ETSvcSubscribeRes?) {
                if (evt == null) {
                    KLog.d(TAG, "onSubscribeRes is null!")
                }
            }
        }
        KLog.infoLazy(TAG) {
            "[initialize] initialize"
        }
        // Without an IProtoMgr the manager is never watched, so no events arrive even though the
        // handler is registered.
        Axis.getService(IProtoMgr::class.java)?.svc?.watch(BasicYYHandlerMgr.getInstance().sdkHandlerManager)
    }

    private const val TAG = "feedback_FeedBackProtocolProcessor"
}
