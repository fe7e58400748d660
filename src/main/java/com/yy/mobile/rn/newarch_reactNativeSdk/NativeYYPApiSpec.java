/*
 * Declares the React Native module contract registered under the name "YYPApi", with abstract
 * methods for sending data and for subscribing to server pushes. Every numeric argument is a
 * double because JavaScript numbers arrive in Java as doubles. All methods are asynchronous: the
 * send calls report their outcome through a Promise, and the remaining methods return nothing.
 */
package com.yy.mobile.rn.newarch_reactNativeSdk;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeYYPApiSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "YYPApi";

  public NativeYYPApiSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @DoNotStrip
  @ReactMethod
  public abstract void addListener(@Nullable String eventName);

  @DoNotStrip
  @ReactMethod
  public abstract void removeListeners(double count);

  /**
   * sid and uri arrive as doubles, so whole numbers above 2^53 cannot be represented exactly by
   * the time they reach this method.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void sendDataApi(double sid, double uri, String jsonData, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void sendPbDataApi(double sid, double uri, String pbData, Promise promise);

  /**
   * seq and timeout are doubles as well, so implementations that need integers must convert them.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void sendPbDataApiV2(double sid, double uri, double seq, double timeout, String pbData, Promise promise);

  /**
   * Takes no promise, so JavaScript gets no confirmation that the subscription took effect.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void subscribeServerApi(double uri, double serviceHashCode);

  @DoNotStrip
  @ReactMethod
  public abstract void unSubscribeServerApi(double uri, double serviceHashCode);
}
