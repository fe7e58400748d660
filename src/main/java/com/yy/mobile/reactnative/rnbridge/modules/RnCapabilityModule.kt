/*
 * Answers JavaScript queries about which bridge and native module APIs the host app offers. At
 * construction it reads a JSON string from a static APIS field through reflection and rewrites
 * native module keys from class names to module names. The result is kept in apis, where both
 * canIUse methods look names up. If loading or parsing fails, apis is null and both checks return
 * false.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.text.TextUtils
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeCapabilityModuleSpec
import org.json.JSONObject

@ReactModule(name = "CapabilityModule")
class RnCapabilityModule(reactContext: ReactApplicationContext) :
  NativeCapabilityModuleSpec(reactContext) {
  var apis: org.json.JSONObject? = initApis()

  private fun convertClassToName(className: String?): String {
    if (className == null) {
      return ""
    }
    return try {
      // Reads the class's public static NAME field, so class a.b.FooModule with NAME "Foo" yields
      // "Foo". A missing class or field, or a non-String value, yields an empty string.
      val field = Class.forName(className).getField("NAME")
      field.isAccessible = true
      field.get(null) as? String
    } catch (e: java.lang.Exception) {
      RLog.warn(TAG, "convertClassToName failed, className: $className, error: ${e.message}")
      return ""
    } ?: ""
  }

  private fun convertClassesToName(apis: org.json.JSONObject): org.json.JSONObject {
    val nativeModuleApis = apis.optJSONObject("native_module_apis")
    val newApis = org.json.JSONObject()
    if (nativeModuleApis != null) {
      for (key in nativeModuleApis.keys()) {
        if (key != null) {
          // Splits at the last dot, so "a.b.FooModule.bar" gives class "a.b.FooModule" and method
          // "bar", rewritten as "Foo.bar". Entries whose class yields no name are dropped.
          val nativeModule = key.substringBeforeLast(".")
          val methodName = key.substringAfterLast(".")
          val moduleName = convertClassToName(nativeModule)
          if (!TextUtils.isEmpty(moduleName)) {
            val methods = nativeModuleApis.opt(key)
            newApis.put("$moduleName.$methodName", methods)
          }
        }
      }
    }
    // Runs even when the key was absent, so native_module_apis always exists after conversion.
    apis.put("native_module_apis", newApis)
    RLog.info(TAG, "convertClassesToName: $apis")
    return apis
  }

  private fun initApis(): org.json.JSONObject? {
    return try {
      val field = Class.forName("com.yy.react.Api").getDeclaredField("APIS")
      field.isAccessible = true
      val res = field.get(null)
      RLog.info(TAG, "initApis: $res")
      if (res != null && res is String) {
        convertClassesToName(JSONObject(res))
      } else {
        null
      }
    } catch (e: Exception) {
      RLog.warn(TAG, "initApis failed: ${e.message}")
      null
    }
  }

  override fun canIUseJsApi(api: String?): Boolean {
    if (api == null) {
      return false
    }
    apis?.run {
      val jsonArray = getJSONArray("jsbridge_apis")
      // Linear scan in which only an exact string match counts.
      for (i in 0 until jsonArray.length()) {
        if (jsonArray.optString(i) == api) {
          return true
        }
      }
    }
    return false
  }

  override fun canIUseNmApi(api: String?): Boolean {
    if (api == null) {
      return false
    }
    apis?.run {
      val jsonObject = getJSONObject("native_module_apis")
      // Lookup uses the converted "Module.method" key, so callers must pass the module name, not
      // the class name.
      val keyObj = jsonObject.opt(api)
      RLog.info(TAG, "canIUseNmApi, $api match: $keyObj")
      return keyObj != null
    }
    return false
  }

  companion object {
    private const val TAG = "RnCapabilityModule"

    fun getModuleInfo(): ReactModuleInfo {
      return moduleInfo.value
    }

    private val moduleInfo: Lazy<ReactModuleInfo> =
      lazy {
        ReactModuleInfo(
          /* name = */ "CapabilityModule",
          /* className = */ RnCapabilityModule::class.java.name,
          /* canOverride = */ false,
          /* needsEagerInit = */ false,
          /* hasConstants = */ false,
          /* isCxxModule = */ false,
          /* isTurboModule = */ true,
        )
      }
  }
}
