/*
 * Receives calls from React Native JavaScript and forwards them to the native IRnToNativeCore
 * implementation looked up through DartsApi. Each setter converts its string or map arguments into
 * a native value object and hands it over. When no implementation is registered, getDartsNullable
 * yields null and the call does nothing. Most setters catch thrown errors so a bad payload does
 * not escape to the bridge. getHydraConnectState answers asynchronously through a promise.
 */
package com.duowan.companion.reactnative.rntonative

import com.duowan.basesdk.app.BeautyType
import com.duowan.basesdk.app.CallInComingInfo
import com.duowan.basesdk.app.DiamondInfo
import com.duowan.basesdk.app.FormulaInfo
import com.duowan.basesdk.app.IRnToNativeCore
import com.duowan.basesdk.app.VipInfo
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeRnToNativeServiceSpec
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

class RnToNativeService(app: ReactApplicationContext) : NativeRnToNativeServiceSpec(app) {

    companion object {
        private const val TAG = "RnToNativeService"
    }

    /**
     * Maps "1" to YYCAMPRO and "2" to MIAOYAN; any other value, including null, passes a null type
     * to setBeautyType.
     */
    override fun notifyChangeBeautyParam(beantyParam: String?) {
        var type: BeautyType? = null
        if (beantyParam == "1") type = BeautyType.YYCAMPRO
        else if (beantyParam == "2") type = BeautyType.MIAOYAN
        MLog.logInfo(TAG, "notifyChangeBeautyParam $type")
        DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.setBeautyType(type, TAG)
    }


    /**
     * 更新滤镜和美颜值
     */
    override fun setFormulaInfo(params: ReadableMap?) {
        try {
            DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.updateFormulaInfo(
                FormulaInfo(
                    params?.getString("styleId"),
                    params?.getString("filterId")
                )
            )
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("RnToNativeCoreImpl", "setFormulaInfo error", e)
        }
    }


    /**
     * 更新vip的信息
     */
    override fun setVipInfo(params: ReadableMap?) {
        // expireTime arrives as a JavaScript number, so it is read as a double and truncated to
        // Long, turning 12.9 into 12. With null params, both VipInfo fields are null.
        try {
            DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.updateVipInfo(
                VipInfo(
                    params?.getBoolean("isVip"),
                    params?.getDouble("expireTime")?.toLong()
                )
            )
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("RnToNativeCoreImpl", "setVipInfo error", e)
        }
    }

    /**
     * 更新来电信息
     */
    override fun setCallInComingInfo(callInComingInfo: ReadableMap?) {
        try {
            // With a null map every field is null, and a CallInComingInfo is still built and sent.
            val accept = callInComingInfo?.getInt("accept")
            val clientVersion = callInComingInfo?.getString("clientVersion")
            val img = callInComingInfo?.getString("img")
            val mode = callInComingInfo?.getString("mode")

            val incomingInfo = CallInComingInfo(accept, clientVersion, img, mode)
            MLog.logInfo(TAG, "setCallInComingInfo: $incomingInfo")
            DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.updateCallInComingInfo(incomingInfo)
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("RnToNativeCoreImpl", "setFormulaInfo error", e)
        }
    }

    /**
     * 更新剩余钻石信息
     */
    override fun setDiamondInfo(params: ReadableMap?) {
        // Unlike the other setters, an exception here is dropped without logging.
        try {
            DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.updateDiamondInfo(
                    DiamondInfo(
                            params?.getInt("diamondAmount")
                    )
            )
        } catch (e: Throwable) {
            // 失败时忽略
        }
    }


    /**
     * 通知原生端启动类型
     */
    override fun setStartTypeToNative(startType: String) {
        try {
            DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.notifyRefresh(startType)
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("RnToNativeCoreImpl", "setStartTypeToNative error", e)
        }
    }

    /**
     * 获取hydra连接状态
     */
    override fun getHydraConnectState(promise: Promise?) {
        // The state is read inside the task posted to YYTaskExecutor and resolved as its enum
        // ordinal, the integer position of the state constant. A null promise gets no answer.
        YYTaskExecutor.post {
            val state = HydraDelegate.mNotifyHydraState.stateFlow.value
            val ordinal = state.ordinal
            MLog.logInfo(TAG, "getHydraConnectState: $ordinal")
            promise?.resolve(ordinal)
        }


    }
}
