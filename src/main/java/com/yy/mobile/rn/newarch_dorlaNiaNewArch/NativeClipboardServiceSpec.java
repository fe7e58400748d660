/*
 * Declares the JavaScript contract of the ClipboardService native module, which a concrete
 * subclass implements. getText answers later through a Promise. checkPermission and isAllow are
 * blocking synchronous calls, so JavaScript waits for their boolean, while setText, onAllow and
 * onDisallow return nothing.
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

public abstract class NativeClipboardServiceSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "ClipboardService";

  public NativeClipboardServiceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void getText(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setText(String text);

  /**
   * Because the method is blocking, the JavaScript thread stalls until the boolean comes back, so
   * the implementation must return quickly.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean checkPermission();

  /**
   * This is also a blocking call, with the same need for a fast return as checkPermission.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract boolean isAllow();

  @ReactMethod
  @DoNotStrip
  public abstract void onAllow();

  @ReactMethod
  @DoNotStrip
  public abstract void onDisallow();
}
