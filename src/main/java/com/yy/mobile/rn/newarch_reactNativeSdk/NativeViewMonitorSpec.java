/*
 * Declares the React Native module contract that JavaScript reaches under the name "ViewMonitor",
 * with every method left abstract for a concrete subclass to implement. Methods marked
 * isBlockingSynchronousMethod run synchronously and hand their return value straight back to
 * JavaScript, while the rest return void or report their result through a Promise. @DoNotStrip
 * keeps each method through ProGuard shrinking so the runtime can still find it by name.
 * addListener and removeListeners are the hooks React Native's event emitter calls when JavaScript
 * subscribes to and unsubscribes from this module's events.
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
 * Extending ReactContextBaseJavaModule gives implementations the application context, and
 * implementing TurboModule lets the new architecture load the module.
 */
public abstract class NativeViewMonitorSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * getName returns this string and JavaScript looks the module up by it, so renaming it breaks
   * every caller on that side.
   */
  public static final String NAME = "ViewMonitor";

  public NativeViewMonitorSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * JavaScript can pass a null event name here, so implementations must accept it.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void addListener(@Nullable String eventName);

  /**
   * Returns a double because JavaScript numbers cross into Java as doubles, and the synchronous
   * flag blocks the JavaScript thread until the value comes back.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double addRnFullWindow(ReadableMap properties, boolean isTianShu);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double addRnHalfWindow(ReadableMap properties, boolean isTianShu);

  /**
   * Nothing is returned directly; the implementation must settle the promise, or the JavaScript
   * caller waits forever.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void addRnView(ReadableMap properties, ReadableMap params, ReadableMap view, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void addRnViewRatio(ReadableMap properties, ReadableMap params, ReadableMap view, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void addRnViewRelative(ReadableMap properties, ReadableMap params, ReadableMap view, Promise promise);

  /**
   * The result may be null, which JavaScript receives as null.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  public abstract String getCurrentContainer();

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getCurrentTabWidget(String containerId);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getCurrentTabWidgetExtra(String containerId);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getCurrentTabWidgetIndex(String containerId);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getViewPagerCurrentIndex(String containerId, String viewPagerId);

  /**
   * Promise-based counterpart of getViewPagerCurrentIndex that does not block the JavaScript
   * thread.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void getViewPagerCurrentIndexAsync(String containerId, String viewPagerId, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void isViewExist(String messageId, String containerId, boolean isViewPager, Promise promise);

  /**
   * The count arrives as a double because that is how JavaScript numbers are passed.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void removeListeners(double count);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean removePageChangeListener(String containerId, String viewPagerId);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean removeRnView(String viewTag, String viewName);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean removeTabChangeListener(String viewTag, String viewName);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean setOnPageChangeListener(String containerId, String viewPagerId);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean setOnTabChangeListener(String viewTag, String viewName);

  @DoNotStrip
  @ReactMethod
  public abstract void unWatch();

  @DoNotStrip
  @ReactMethod
  public abstract void watch();
}
