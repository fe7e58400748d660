/*
 * Declares the JavaScript contract of the HiidoReportModule. Each reporting call takes identifying
 * strings and an optional ReadableMap of parameters, and settles a Promise when it is done.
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

/**
 * JS端调用这个模块来进行数据的埋点上报
 */
public abstract class NativeHiidoReportModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * Registration name; JavaScript reporting calls resolve the module through this string.
   */
  public static final String NAME = "HiidoReportModule";

  public NativeHiidoReportModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * type and subType are required, params may be null, and JavaScript awaits the promise.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void hiidoReport(String type, String subType, @Nullable ReadableMap params, Promise promise);

  /**
   * eventName is required and eventParamMap may be null; the outcome reaches JavaScript only
   * through the promise.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void qualityHiidoReporter(String eventName, @Nullable ReadableMap eventParamMap, Promise promise);
}
