/*
 * Declares the JavaScript contract of the CapabilityModule, which JavaScript calls to ask whether
 * a named API can be used. Both checks are blocking calls that return a boolean at once, and both
 * declare JSONException.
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

import org.json.JSONException;

public abstract class NativeCapabilityModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "CapabilityModule";

  public NativeCapabilityModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * api may be null, so the implementation must handle a null name; a thrown JSONException is a
   * declared outcome of this call.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean canIUseJsApi(@Nullable String api) throws JSONException;

  /**
   * Same contract as canIUseJsApi: a nullable name, a synchronous boolean and a declared
   * JSONException.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean canIUseNmApi(@Nullable String api) throws JSONException;
}
