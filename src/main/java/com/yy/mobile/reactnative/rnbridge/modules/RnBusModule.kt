/*
 * Lets JavaScript in separate React contexts exchange messages by emitting an
 * "onReceiveRnBusMessage" event into the contexts of registered instances. Each instance joins a
 * shared set on creation and leaves it when its host or catalyst instance is destroyed. Instances
 * are addressed by a tag set from JavaScript, with a per-instance UUID as the fallback. Every
 * access to the shared set is synchronized on the set itself.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.yy.mobile.reactnative.extends_.emitEvent
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeRnBusSpec
import java.util.UUID

@ReactModule(name = RnBusModule.NAME)
class RnBusModule(context: ReactApplicationContext) :
  NativeRnBusSpec(context),
  LifecycleEventListener {
  /**
   * Per-instance counter used by both send and sendTo, so ids start at 0 and are unique only
   * within one sender.
   */
  private var currentEventId = 0
  /**
   * Generated on first use, so an untagged instance keeps one identity for its whole life.
   */
  private val defaultTag: String by lazy { UUID.randomUUID().toString() }
  private var currentTag: String? = null

  init {
    synchronized(modules) {
      RLog.info(TAG, "init add $currentTag $this")
      modules.add(this)
    }
    context.addLifecycleEventListener(this)
  }

  companion object {
    const val NAME = "RnBus"

    private const val TAG = "RnBusModule"

    private const val EVENT_NAME = "onReceiveRnBusMessage"

    /**
     * Shared by every instance; lock on it before reading or changing it.
     */
    private val modules = HashSet<RnBusModule>()

    fun getModuleInfo(): ReactModuleInfo {
      return moduleInfo.value
    }

    private val moduleInfo: Lazy<ReactModuleInfo> =
      lazy {
        ReactModuleInfo(
          /* name = */ NAME,
          /* className = */ RnBusModule::class.java.name,
          /* canOverride = */ false,
          /* needsEagerInit = */ false,
          /* hasConstants = */ false,
          /* isCxxModule = */ false,
          /* isTurboModule = */ true,
        )
      }
  }

  private fun createMessage(
    eventId: Int,
    eventName: String,
    params: ReadableMap?,
  ): WritableMap {
    // fromTag is the sender's effective tag from getTag, which a receiver can pass to sendTo to
    // reach the sender.
    return Arguments.createMap().apply {
      putString("eventName", eventName)
      putMap("params", params)
      putInt("eventId", eventId)
      putString("fromTag", tag)
    }
  }

  private fun generateEventId(): Int {
    return currentEventId++
  }

  /**
   * No listener count is kept; this and removeListeners do nothing.
   */
  override fun addListener(eventName: String?) = Unit

  override fun getTag(): String {
    RLog.debug(TAG, "getTag invoke, currentTag = $currentTag")
    return currentTag ?: defaultTag
  }

  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    synchronized(modules) {
      RLog.info(TAG, "onCatalystInstanceDestroy remove $currentTag this:$this")
      modules.remove(this@RnBusModule)
    }
  }

  override fun removeListeners(count: Double) = Unit

  override fun send(
    eventName: String?,
    params: ReadableMap?,
  ) {
    // A null event name is dropped before logging or consuming an id.
    eventName ?: return
    val finalTag = currentTag
    RLog.info(TAG, "send-> $eventName, params:$params currentTag:$finalTag")

    val finalEventId = generateEventId()
    val message = createMessage(finalEventId, eventName, params)
    // Broadcasts to every registered instance, sender included, and gives each its own copy of the
    // message.
    synchronized(modules) {
      for (module in modules) {
        RLog.info(TAG, "send-> eventName: $eventName ${module.currentTag} $module")
        module.reactApplicationContext.emitEvent(EVENT_NAME, message.copy())
      }
    }
  }

  override fun sendTo(
    eventName: String?,
    params: ReadableMap?,
    toTag: String?,
    extendParams: ReadableMap?,
  ): Double {
    // Returns -1.0 for a null event name or when no instance matches. Since getTag never returns
    // null, a null toTag matches nothing.
    eventName ?: return -1.0
    val toModuleList = ArrayList<RnBusModule>()
    synchronized(modules) {
      modules.forEach {
        if (it.tag == toTag) {
          toModuleList.add(it)
        }
      }
    }
    if (toModuleList.isEmpty()) {
      RLog.info(TAG, "sendTo-> eventName: %s, toTag:%s not found", eventName, toTag)
      return -1.0
    }
    RLog.info(TAG, "sendTo-> eventName: %s, toTag:%s", eventName, toTag)

    var finalEventId: Int
    finalEventId = generateEventId()
    val message = createMessage(finalEventId, eventName, params)
    // Each extendParams entry is copied to the top level of the message and replaces any
    // same-named field such as eventId or fromTag; null or other types become explicit nulls.
    if (extendParams != null) {
      val it = extendParams.keySetIterator()
      while (it?.hasNextKey() == true) {
        val key = it.nextKey()
        when (extendParams.getType(key)) {
          ReadableType.Number -> {
            message.putDouble(key, extendParams.getDouble(key))
          }
          ReadableType.String -> {
            message.putString(key, extendParams.getString(key))
          }
          ReadableType.Boolean -> {
            message.putBoolean(key, extendParams.getBoolean(key))
          }
          ReadableType.Array -> {
            message.putArray(key, extendParams.getArray(key))
          }
          ReadableType.Map -> {
            message.putMap(key, extendParams.getMap(key))
          }
          else -> message.putNull(key)
        }
      }
    }
    // A single target gets the built map itself; with several targets, each one gets a copy.
    if (toModuleList.size == 1) {
      toModuleList[0].reactApplicationContext.emitEvent(EVENT_NAME, message)
    } else {
      toModuleList.forEach {
        it.reactApplicationContext.emitEvent(EVENT_NAME, message.copy())
      }
    }
    // For example, the first message a fresh instance sends yields 0.0, which matches the eventId
    // the receiver sees.
    return finalEventId.toDouble()
  }

  /**
   * Affects later matching in sendTo; a null tag restores the UUID default.
   */
  override fun setTag(tag: String?): String {
    currentTag = tag
    RLog.info(TAG, "setTag success!!!, $tag $this")
    return "set tag success!!!"
  }

  override fun setTagAsync(
    tag: String?,
    promise: Promise?,
  ) {
    currentTag = tag
    promise?.resolve("set tag async success!!!")
  }

  override fun onHostResume() = Unit

  override fun onHostPause() = Unit

  /**
   * Unregisters here as well as in onCatalystInstanceDestroy; removing an instance that is already
   * gone has no effect.
   */
  override fun onHostDestroy() {
    synchronized(modules) {
      RLog.info(TAG, "onHostDestroy remove $currentTag this:$this")
      modules.remove(this)
    }
  }
}
