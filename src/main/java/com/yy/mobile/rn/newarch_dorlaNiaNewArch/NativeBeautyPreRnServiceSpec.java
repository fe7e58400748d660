/*
 * Declares the JavaScript-facing contract of the BeautyPreRnService native module, with a subclass
 * supplying every method body. Three methods return their answer through a Promise:
 * isHaveCameraPermission, getCurrentFilterEffectState and getCurrentStyleUpEffectState. The
 * remaining methods return nothing, so JavaScript cannot tell when they finish.
 */
package com.yy.mobile.rn.newarch_dorlaNiaNewArch;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeBeautyPreRnServiceSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * Name the module is registered under; JavaScript callers must use this exact string.
   */
  public static final String NAME = "BeautyPreRnService";

  public NativeBeautyPreRnServiceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void preRnVisible();

  /**
   * JavaScript calls this method by its exact spelling, lowercase "invisible" included, so a
   * rename breaks those calls.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void preRninvisible();

  @ReactMethod
  @DoNotStrip
  public abstract void showSecondPanel(String position, boolean needUpdateData);

  /**
   * The answer reaches JavaScript only when the implementation settles the promise.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void isHaveCameraPermission(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void clearCommonFilter(boolean isOn);

  @ReactMethod
  @DoNotStrip
  public abstract void getCurrentFilterEffectState(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void clearStyleUp(boolean isOn);

  @ReactMethod
  @DoNotStrip
  public abstract void getCurrentStyleUpEffectState(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void refreshBeautyEffectData();
}
