/*
 * Declares the JavaScript contract of the BridgeJsModule native module. It combines a blocking
 * debug toggle, the addListener and removeListeners pair that event emitters call, a Promise-based
 * settings query, and jsInvoke, which sends a module name, a method name and an optional params
 * string to native code.
 */
package com.yy.mobile.rn.newarch_reactNativeSdk;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeBridgeJsModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "BridgeJsModule";

  public NativeBridgeJsModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocking call; type may be null, and the boolean comes back to JavaScript synchronously.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean enableDebugFeature(boolean isEnable, @Nullable String type);

  @ReactMethod
  @DoNotStrip
  public abstract void addListener(@Nullable String eventName);

  /**
   * count comes in as a double because JavaScript numbers reach Java as doubles.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);

  @ReactMethod
  @DoNotStrip
  public abstract void getUriSetting(Promise promise);

  /**
   * Both names are required strings, while params may be null; the result arrives through the
   * promise.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void jsInvoke(String nmName, String nmMethod, @Nullable String params, Promise promise);
}
