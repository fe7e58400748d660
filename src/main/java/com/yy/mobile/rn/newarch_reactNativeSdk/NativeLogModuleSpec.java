/*
 * Declares the JavaScript contract of the LogModule. It has three fire-and-forget logging calls,
 * and each takes a tag and a message.
 */
package com.yy.mobile.rn.newarch_reactNativeSdk;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeLogModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "LogModule";

  public NativeLogModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Both tag and msg may be null, so the implementation must accept null for either one.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void info(@Nullable String tag, @Nullable String msg);

  @ReactMethod
  @DoNotStrip
  public abstract void error(@Nullable String tag, @Nullable String msg);

  /**
   * Same nullable arguments as info and error; nothing is returned to JavaScript.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void debug(@Nullable String tag, @Nullable String msg);
}
