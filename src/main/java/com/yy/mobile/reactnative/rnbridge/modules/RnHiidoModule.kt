/*
 * Exposes two JavaScript-callable reporting methods that forward data to the Hiido statistics SDK
 * and settle the caller's promise with a short status string. hiidoReport sends an event tagged
 * with the logged-in uid and a property set built from the JS map. qualityHiidoReporter sends a
 * content record under an act name, stamped with the app id and an optional priority. Both catch
 * every Throwable, so a failure reaches JS as a rejection instead of propagating, and the same
 * builder text serves as either the resolve value or the reject code.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.text.TextUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeHiidoReportModuleSpec

/**
 * Registered under the legacy name; getName returns this name even when the class is registered
 * through turboModuleInfo.
 */
@ReactModule(name = "HiidoReportModule")
class RnHiidoModule(context: ReactApplicationContext) : NativeHiidoReportModuleSpec(context) {

    companion object {

        /**
         * 模块注册信息，首次访问时创建
         */
        val moduleInfo: ReactModuleInfo by lazy {
            // Both registration entries name this same class with identical flags; only the
            // exported name differs, so one implementation answers to both the legacy and the
            // Turbo name.
            ReactModuleInfo(
                NAME,
                RnHiidoModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }

        val turboModuleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME_TURBO,
                RnHiidoModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }

        const val NAME_TURBO = "TurboHiidoReportModule"
        const val NAME = "HiidoReportModule"

        private const val TAG = "RnHiidoModule";
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * @param eid 统计event Id
     * @param label 具体上报的标识
     * @param propertyMap 上报的属性内容
     * @param promise
     */
    @ReactMethod
    override fun hiidoReport(eid: String, label: String, propertyMap: ReadableMap?, promise: Promise) {

        // The builder starts as "eid.label" (eid "e1" and label "l" give "e1.l") and later gets a
        // success or failure suffix, becoming the resolve value or the reject code.
        StringBuilder().also {
            it.append(eid)
            it.append(".")
            it.append(label)

            try {

                RLog.info(
                    TAG,
                    "#hiidoReport eid:%s, label:%s, propertyJson:%s,  promise:%s",
                    eid,
                    label,
                    propertyMap,
                    promise
                )

                // A missing proxy, a null login state or a value that is not a Long all fall back
                // to uid 0, so anonymous reports still go out.
                val loginState = YYReactInstanceManager.config.loginStateProxy?.loginState
                //没有登录也可以上报
                val uid = loginState?.value as? Long ?: 0L

                val hiidoReportProperty = Property()
                propertyMap?.also {
                    // toHashMap turns every JS number into a Double, so the branches below undo
                    // that for whole numbers: 3.0 is stored as "3" while 3.5 stays "3.5". Nested
                    // maps, arrays and booleans fall through to toString, and a null value passes
                    // null to putString.
                    it.toHashMap()?.forEach { (k, v) ->

                        if (v is Double && v.toLong().toDouble() == v) {
                            //强转为Long,并且精度不变!!!
                            hiidoReportProperty.putString(k, v.toLong().toString())
                        } else if (v is Double) {
                            hiidoReportProperty.putString(k, v.toString())
                        } else {
                            hiidoReportProperty.putString(k, v?.toString())
                        }
                    }
                }
                // Any exception from building the property or from this SDK call skips the resolve
                // below and lands in the catch.
                HiidoSDK.instance().reportEvent(uid, eid, label, hiidoReportProperty)

                it.append(" 上报成功")
                promise.resolve(it.toString())
                // The flattened property dump is logged only in debug builds, after the promise
                // has been settled.
                if (YYReactInstanceManager.config.isDebug) {
                    RLog.debug(
                        TAG, "#hiidoReport eid:%s, label:%s, property:%s,  promise:%s", eid, label,
                        hiidoReportProperty.connectedPropertys,
                        promise
                    )
                }
            } catch (e: Throwable) {
                it.append(" 上报失败")
                RLog.logThrowable(TAG, "hiidoReport", e)
                // The reject code is the builder text, e.g. "e1.l 上报失败", with the throwable passed
                // along as the cause.
                promise.reject(it.toString(), e)
            }
        }
    }

    /**
     * @param act 上报的字符串标识，根据需求定制
     * @param propertyMap 上报的属性
     * @param promise
     */
    @ReactMethod
    override fun qualityHiidoReporter(act: String, propertyMap: ReadableMap?, promise: Promise) {
        // The builder reads "qualityHiidoReporter." plus act, e.g. act "load" gives
        // "qualityHiidoReporter.load".
        StringBuilder("qualityHiidoReporter.").also {
            it.append(act)

            try {

                RLog.info(
                    TAG,
                    "#qualityHiidoReporter act:$act" +
                            ", propertyMap:$propertyMap" +
                            ", promise:$promise"
                )

                val data = StatisContent().apply {
                    // Every record carries the configured app id, put before any JS property is
                    // copied in.
                    put("app_id", YYReactInstanceManager.config.appConfig.appId)
                    propertyMap?.also {
                        // Every value is stored as a string; a null value becomes the empty string
                        // rather than being dropped.
                        it.toHashMap()?.forEach { (k, v) ->

                            val value = v?.toString() ?: ""
                            // priority 字段作为上报优先级设置，不作为普通属性上报
                            if (!TextUtils.isEmpty(k) && k == "priority") {
                                // An empty priority leaves the record's default priority; a string
                                // that names no Priority constant makes valueOf throw, which
                                // rejects the promise and skips the report.
                                if (!TextUtils.isEmpty(value)) {
                                    this.priority = StatisContent.Priority.valueOf(value)
                                }
                            } else {
                                this.put(k, value)
                            }
                        }
                    }
                }
                HiidoSDK.instance().reportStatisContent(act, data)
                it.append(" 上报成功")

                promise.resolve(it.toString())
            } catch (e: Throwable) {
                it.append(" 上报失败")

                RLog.logThrowable(TAG, "qualityHiidoReporter", e)
                promise.reject(it.toString(), e)
            }
        }
    }
}
