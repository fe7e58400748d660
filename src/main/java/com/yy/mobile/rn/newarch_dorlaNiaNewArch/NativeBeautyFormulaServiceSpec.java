/*
 * Declares the contract that JavaScript uses to reach the BeautyFormulaService native module. A
 * concrete subclass implements each abstract method, and React Native finds the module under the
 * name that getName returns. Every call is asynchronous from the JavaScript side, and only
 * exportUserConfig sends a result back, through its Promise.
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

public abstract class NativeBeautyFormulaServiceSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * Registration key that JavaScript uses to look the module up; renaming it breaks every caller
   * that still uses the old name.
   */
  public static final String NAME = "BeautyFormulaService";

  public NativeBeautyFormulaServiceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void reSetEffectyRender(boolean isOff);

  @ReactMethod
  @DoNotStrip
  public abstract void reSetGestureRender(boolean isOff);

  @ReactMethod
  @DoNotStrip
  public abstract void reSetBeautyRender(boolean isOff);

  @ReactMethod
  @DoNotStrip
  public abstract void updateUserConfig(String key, boolean isOn);

  /**
   * The implementation has to resolve or reject the promise; if it does neither, the awaiting
   * JavaScript call never completes.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void exportUserConfig(Promise promise);

  /**
   * Both strings arrive exactly as JavaScript sent them and are passed to the subclass unchanged.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void showSecondPanel(String type, String category);

  @ReactMethod
  @DoNotStrip
  public abstract void exitFormulaPanel();
}
