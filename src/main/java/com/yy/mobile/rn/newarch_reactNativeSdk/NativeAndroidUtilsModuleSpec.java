/*
 * Declares the JavaScript contract of the AndroidUtils module, which has one fire-and-forget
 * switch.
 */
package com.yy.mobile.rn.newarch_reactNativeSdk;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeAndroidUtilsModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "AndroidUtils";

  public NativeAndroidUtilsModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The flag is passed through as given; JavaScript gets no confirmation that it took effect.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void setBackgroundDispatchUIMessage(boolean shouldDispatch);
}
