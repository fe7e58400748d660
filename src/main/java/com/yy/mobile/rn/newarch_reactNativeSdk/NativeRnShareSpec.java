/*
 * Declares the JavaScript contract of the RnShare native module, which stores, reads, removes and
 * checks data by key and registers event names. All of these calls are blocking and return their
 * result directly, so JavaScript waits for each one. The addListener and removeListeners pair,
 * which event emitters call, are the only non-blocking methods.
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

public abstract class NativeRnShareSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "RnShare";

  public NativeRnShareSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocking call that returns a WritableMap to JavaScript for the given key.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract WritableMap getData(String key);

  /**
   * data is required and options may be null; the result comes back to JavaScript as a String.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String saveData(String key, ReadableMap data, @Nullable ReadableMap options);

  /**
   * Like saveData, this takes nullable options; the boolean returns synchronously.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean removeData(String key, @Nullable ReadableMap options);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean isExistData(String key);

  /**
   * registerEvent and unRegisterEvent each take one event name and return a String synchronously.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String registerEvent(String eventName);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String unRegisterEvent(String eventName);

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
