/*
 * Declares the JavaScript contract of the RnBus native module. sendTo, setTag and getTag are
 * blocking calls that return a value directly. send and setTagAsync do not block, and setTagAsync
 * answers through a Promise. The addListener and removeListeners pair is what JavaScript event
 * emitters call.
 */
package com.yy.mobile.rn.newarch_reactNativeSdk;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeRnBusSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "RnBus";

  public NativeRnBusSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Returns a double because that is how a JavaScript number comes back; payload and options may
   * be null, but target and channel may not.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract double sendTo(String target, @Nullable ReadableMap payload, String channel, @Nullable ReadableMap options);

  @ReactMethod
  @DoNotStrip
  public abstract void send(String channel, @Nullable ReadableMap options);

  /**
   * Non-blocking counterpart of setTag: the result comes through the promise instead of a return
   * value.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void setTagAsync(String tag, Promise promise);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String setTag(String tag);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String getTag();

  @ReactMethod
  @DoNotStrip
  public abstract void addListener(@Nullable String eventName);

  /**
   * count is a double because JavaScript numbers arrive in that form.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);
}
