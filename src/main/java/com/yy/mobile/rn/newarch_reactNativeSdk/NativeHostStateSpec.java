/*
 * Declares the JavaScript contract of the HostState native module. It offers exit calls, a
 * blocking getHostState that returns a WritableMap directly, and the addListener and
 * removeListeners pair that JavaScript event emitters call.
 */
package com.yy.mobile.rn.newarch_reactNativeSdk;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeHostStateSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "HostState";

  public NativeHostStateSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void exitHost();

  @ReactMethod
  @DoNotStrip
  public abstract void exitApp();

  /**
   * The ReadableMap param is a read-only view of the JavaScript object, passed on unchanged.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void exitAppWithResult(ReadableMap param);

  /**
   * Blocking call: JavaScript waits while the implementation builds and returns the map.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract WritableMap getHostState();

  @ReactMethod
  @DoNotStrip
  public abstract void addListener(@Nullable String eventName);

  /**
   * count arrives as a double because JavaScript numbers cross the bridge as doubles.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);
}
