/*
 * Keeps one process-wide store of React Native maps by key, which every live instance of this
 * module shares, and sends change events to the instances whose JS side has registered for a key.
 * Each instance adds itself to the companion set `modules` when it is created and leaves it on
 * catalyst or host destroy. That set is also the lock for the store, the per-instance registration
 * counts and the set itself. Data comes in through saveData from JS or invokeSaveData from native;
 * both go through storeData, which stores its own copy, and getData returns copies. When a config
 * map carries notify = true, save and remove build a {keyName, data} message and emit it to each
 * instance whose count for that key is above zero.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.yy.mobile.reactnative.extends_.emitEvent
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnative.utils.RnShareUtils
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeRnShareSpec

@ReactModule(name = RnShareModule.NAME)
class RnShareModule(context: ReactApplicationContext): NativeRnShareSpec(context), LifecycleEventListener {

    /**
     * The hash code in the tag keeps log lines from separate instances apart.
     */
    private val TAG = "RnShareModule-${this.hashCode()}"
    /**
     * Per-instance count of registerEvent calls per key; hasRegister treats a count above zero as
     * subscribed, and sendEvent uses that to choose which instances receive the event.
     */
    private var registerMap = mutableMapOf<String, Int>()

    /**
     * Joining the shared set under its lock makes this instance a target for sendEvent; the
     * lifecycle listener lets onHostDestroy remove it again.
     */
    init {
        synchronized(modules) {
            modules.add(this)
        }
        context.addLifecycleEventListener(this)
    }

    override fun addListener(eventName: String?) {
    }

    /**
     * Returns a copy so the caller never holds the shared entry; a key saved with null data
     * returns null just like an unknown key.
     */
    override fun getData(keyName: String?): WritableMap? {
        synchronized(modules) {
            if (keyName == null) {
                RLog.error(TAG, "getData but keyName is null")
                return null
            }
            shareAllDataMap[keyName]?.let {
                return it.copy()
            }
            return null
        }
    }

    /**
     * True even for a key saved with null data, so this tells "saved as null" apart from "never
     * saved", which getData cannot.
     */
    override fun isExistData(keyName: String?): Boolean {
        synchronized(modules) {
            if (keyName == null) {
                RLog.error(TAG, "isExistData but keyName is null")
                return false
            }
            return shareAllDataMap.containsKey(keyName)
        }
    }

    /**
     * Both teardown paths remove the instance; the second removal finds nothing and changes
     * nothing.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        synchronized(modules) {
            modules.remove(this)
        }
    }

    override fun onHostDestroy() {
        synchronized(modules) {
            modules.remove(this)
        }
    }

    override fun onHostPause() {
    }

    override fun onHostResume() {
    }

    /**
     * Registrations nest: two calls for "a" give a count of 2, so one unRegisterEvent still leaves
     * "a" subscribed. Returns an empty string in every case.
     */
    override fun registerEvent(keyName: String?): String {
        synchronized(modules) {
            RLog.debug(TAG, "registerEvent, keyName = $keyName")
            if (keyName == null) {
                RLog.error(TAG, "registerEvent but keyName is null")
                return ""
            }
            if (registerMap.containsKey(keyName)) {
                registerMap[keyName] = (registerMap[keyName] ?: 0) + 1
            } else {
                registerMap[keyName] = 1
            }
            return ""
        }
    }

    /**
     * Returns false for an unknown key, and also for a key saved with null data, because the
     * removed value is null even though the entry is gone.
     */
    override fun removeData(keyName: String?, config: ReadableMap?): Boolean {
        synchronized(modules) {
            RLog.debug(TAG, "removeData keyName: $keyName")
            if (keyName == null) {
                return false
            }
            if (!shareAllDataMap.containsKey(keyName)) {
                return false
            }
            val data = shareAllDataMap.remove(keyName)
            // Notifies only when config holds a non-null boolean "notify" set to true; the message
            // carries null data, which tells listeners the key was removed.
            if (config?.let { it.hasKey("notify") && !it.isNull("notify") && it.getBoolean("notify") } == true) {
                dispatchEvent(keyName, createShareMessage(keyName, null))
            }
            return data != null
        }
    }

    override fun removeListeners(count: Double) {
    }

    override fun saveData(keyName: String?, data: ReadableMap?, config: ReadableMap?): String {
        return storeData(keyName, data, config, TAG)
    }

    /**
     * A count of 1 or less removes the key, so hasRegister stops matching it; an unregistered key
     * is ignored.
     */
    override fun unRegisterEvent(keyName: String?): String {
        synchronized(modules) {
            RLog.debug(TAG, "unRegisterEvent, keyName = $keyName")
            if (keyName != null) {
                if (registerMap.containsKey(keyName)) {
                    val count = registerMap[keyName] ?: 0
                    if (count > 1) {
                        registerMap[keyName] = count - 1
                    } else {
                        registerMap.remove(keyName)
                    }
                }
            } else {
                RLog.error(TAG, "unRegisterEvent but keyName is null")
            }
            return ""
        }
    }

    private fun createShareMessage(keyName: String, params: ReadableMap?): WritableMap {
        return createShareMessage2(keyName, params)
    }

    private fun dispatchEvent(keyName: String, message: WritableMap) {
        sendEvent(keyName, message, TAG)
    }

    /**
     * True only for a key whose count is above zero; a null key or a key that was never registered
     * gives false.
     */
    private fun hasRegister(keyName: String?): Boolean {
        if (keyName == null) {
            return false
        }
        if (registerMap.containsKey(keyName)) {
            if (registerMap[keyName] != null) {
                if ((registerMap[keyName]?:0) > 0) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        const val NAME = "RnShare"

        private const val TAG_Prefix = "RnShareModule"
        private const val EVENT_NAME = "onReceiveRnShareMessage"

        // 所有saveData到这个module上的数据都缓存在这里
        private val shareAllDataMap = mutableMapOf<String, WritableMap?>()

        // 所有的RnShareModule都缓存在这里
        private val modules = hashSetOf<RnShareModule>()

        /**
         * 获取RnShareModule的信息
         */
        val moduleInfo: ReactModuleInfo by lazy {
            // Declares the module as a TurboModule that is created lazily, has no constants and
            // cannot replace an existing module of the same name.
            ReactModuleInfo(
                NAME,
                RnShareModule::class.java.name,
                false,  // canOverrideExistingModule
                false,  // needsEagerInit
                false,  // hasConstants
                false,  // isCxxModule
                true    // isTurboModule
            )
        }

        /**
         * Every emit goes out under the single EVENT_NAME, with the key inside the payload; each
         * receiving instance gets its own copy of the message, and a null message is emitted as a
         * null payload.
         */
        fun sendEvent(keyName: String, message: WritableMap?, tag: String) {
            modules.forEach {
                if (it.hasRegister(keyName)) {
                    RLog.debug(tag, "sendEvent, keyName: $keyName")
                    it.reactApplicationContext.emitEvent(EVENT_NAME, message?.copy())
                } else {
                    RLog.debug(tag, "sendEvent no need, keyName: $keyName")
                }
            }
        }

        private fun storeData(
            keyName: String?,
            data: ReadableMap?,
            config: ReadableMap?,
            tag: String
        ): String {
            // Taking the shared lock keeps the store write and the notification together as one
            // step for every other method that locks `modules`.
            synchronized(modules) {
                if (keyName == null) {
                    RLog.error(tag, "sendData but keyName is null")
                    return ""
                }
                RLog.info(tag, "saveData, keyName: $keyName, data: $data, config: $config")
                // The input is merged into a fresh map, so the store keeps its own map and not the
                // caller's.
                if (data != null) {
                    val eventData = Arguments.createMap().also {
                        it.merge(data)
                    }
                    shareAllDataMap[keyName] = eventData
                } else {
                    // Null data still creates the key, so isExistData reports true for it
                    // afterwards.
                    shareAllDataMap[keyName] = null
                }
                if (config?.let { it.hasKey("notify") && !it.isNull("notify") && it.getBoolean("notify") } == true) {
                    // The notification carries the caller's data, not the stored copy.
                    sendEvent(keyName, createShareMessage2(keyName, data), tag)
                }
                return ""
            }
        }

        /**
         * 从native侧保存数据，notify为true时通知已注册的模块（发出去的数据会被copy）
         */
        fun invokeSaveData(
            from: String,
            keyName: String,
            data: Any?,
            notify: Boolean = false
        ): String {
            // The Boolean is wrapped in a config map so that the same notify check in storeData
            // applies; log lines are tagged "NativeInvoke-<from>".
            val config = Arguments.createMap().also {
                it.putBoolean("notify", notify)
            }
            return storeData(keyName, RnShareUtils.convertToWritableMap(data), config, "NativeInvoke-$from")
        }

        /**
         * Produces {keyName, data}; data is null when removeData announces a removal.
         */
        fun createShareMessage2(keyName: String, params: ReadableMap?): WritableMap {
            val writableMap: WritableMap = Arguments.createMap()
            writableMap.putString("keyName", keyName)
            writableMap.putMap("data", params)
            return writableMap
        }

    }
}
