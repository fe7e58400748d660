/*
 * Exposes a TurboModule named "AndroidUtils" whose one method lets JavaScript ask for background
 * dispatch of UI messages, plus a lazily built ReactModuleInfo for registering it. The method only
 * inspects the renderer and logs. In Fabric mode it looks up the Fabric UI manager and logs
 * whether it found one, but it never applies the requested flag.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.uimanager.UIManagerHelper
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeAndroidUtilsModuleSpec

@ReactModule(name = AndroidUtilsModule.NAME)
class AndroidUtilsModule(context: ReactApplicationContext) :
  NativeAndroidUtilsModuleSpec(context) {
  @ReactMethod
  override fun setBackgroundDispatchUIMessage(dispatch: Boolean) {
    // Without the Fabric renderer there is no Fabric UI manager to query, so only a log line is
    // written.
    if (ReactFeatureFlags.enableFabricRenderer) {
      RLog.info(TAG, "setBackgroundDispatchUIMessage: %b", dispatch)
      // 2 selects the Fabric UI manager
      val uiManager = UIManagerHelper.getUIManager(reactApplicationContext, 2)
      // In both branches the dispatch value is only logged, and no UI manager state changes.
      if (uiManager is FabricUIManager) {
        RLog.warn(TAG, "setBackgroundDispatchUIMessage: the served FabricUIManager has no background frame dispatch")
      } else {
        RLog.info(TAG, "setBackgroundDispatchUIMessage not found fabricUiManager")
      }
    } else {
      RLog.info(TAG, "setBackgroundDispatchUIMessage not fabric mode")
    }
  }

  companion object {
    const val NAME = "AndroidUtils"

    private const val TAG = "AndroidUtilsModule"

    fun getModuleInfo(): ReactModuleInfo {
      return moduleInfo.value
    }

    /**
     * Built on the first getModuleInfo call and reused after that; the flags mark a TurboModule
     * that cannot override another module and needs no eager init.
     */
    private val moduleInfo: Lazy<ReactModuleInfo> =
      lazy {
        ReactModuleInfo(
      /* name = */ NAME,
      /* className = */ AndroidUtilsModule::class.java.name,
      /* canOverride = */ false,
      /* needsEagerInit = */ false,
      /* hasConstants = */ false,
      /* isCxxModule = */ false,
      /* isTurboModule = */ true
    )
      }
  }
}
