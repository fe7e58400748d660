/*
 * Forwards log calls from JavaScript to the app's RLog logger and prefixes each tag with "RNLog-"
 * so these lines stand apart from native logs. Registration info is built lazily on first request.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeLogModuleSpec

@ReactModule(name = RNLogModule.NAME)
class RNLogModule(context: ReactApplicationContext) : NativeLogModuleSpec(context) {
  companion object {
    const val NAME = "LogModule"

    fun getModuleInfo(): ReactModuleInfo {
      return moduleInfo.value
    }

    /**
     * Created once on the first getModuleInfo call and shared by every later call.
     */
    private val moduleInfo: Lazy<ReactModuleInfo> =
      lazy {
        ReactModuleInfo(
      /* name = */ NAME,
      /* className = */ RNLogModule::class.java.name,
      /* canOverride = */ false,
      /* needsEagerInit = */ false,
      /* hasConstants = */ false,
      /* isCxxModule = */ false,
      /* isTurboModule = */ true
    )
      }
  }

  override fun getName(): String = NAME

  @ReactMethod
  override fun debug(tag: String?, content: String?) {
    // A null tag still prints, as "RNLog-null", through the string template. Null content is
    // swapped for a fallback string so RLog always gets a non-null message.
    RLog.debug("RNLog-$tag", content ?: "")
  }

  @ReactMethod
  override fun info(tag: String?, content: String?) {
    RLog.info("RNLog-$tag", content ?: " ")
  }

  @ReactMethod
  override fun error(tag: String?, content: String?) {
    RLog.error("RNLog-$tag", content ?: "")
  }
}
