/*
 * Declares the JavaScript contract of the RnToNativeService native module. Most methods push data
 * one way from JavaScript into native code: either a ReadableMap built from a JavaScript object or
 * a plain string. getHydraConnectState is the only method that answers, and it does so through a
 * Promise.
 */
package com.yy.mobile.rn.newarch_dorlaNiaNewArch;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRnToNativeServiceSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "RnToNativeService";

  public NativeRnToNativeServiceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The ReadableMap is a read-only view of the JavaScript object's keys; the same map shape is
   * used by setVipInfo, setDiamondInfo and setFormulaInfo.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void setCallInComingInfo(ReadableMap params);

  @ReactMethod
  @DoNotStrip
  public abstract void setVipInfo(ReadableMap params);

  @ReactMethod
  @DoNotStrip
  public abstract void notifyChangeBeautyParam(String type);

  @ReactMethod
  @DoNotStrip
  public abstract void setDiamondInfo(ReadableMap params);

  /**
   * JavaScript waits until the implementation resolves or rejects this promise.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void getHydraConnectState(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setFormulaInfo(ReadableMap params);

  /**
   * Despite its name, the params argument is a single String, not a map.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void setStartTypeToNative(String params);
}
