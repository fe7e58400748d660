/*
 * Declares the React Native module contract registered under the name "YYUtils", with abstract
 * methods grouped around file access, timers, view and window state, and screen orientation.
 * Methods marked isBlockingSynchronousMethod return their value directly and hold the JavaScript
 * thread until they finish, which suits quick queries such as pathIsExists or getStatusBarHeight.
 * Methods that may be slow, such as readFile and readHostAssets, instead settle a Promise later.
 * Timer handles travel as strings: setTimeout and setInterval return a String, and clearTimeout
 * and clearInterval take a String back. Numeric arguments such as durations and window ids are
 * doubles because that is how JavaScript numbers reach Java.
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

public abstract class NativeYYUtilsSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "YYUtils";

  public NativeYYUtilsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * JavaScript may pass null for either string argument, and the outcome is reported only through
   * the promise.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void addCustomFont(@Nullable String timeZone, @Nullable String fontFilePath, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void addListener(@Nullable String eventName);

  /**
   * Takes the String handle returned by setInterval, not a number.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void clearInterval(String index);

  @DoNotStrip
  @ReactMethod
  public abstract void clearTimeout(String index);

  /**
   * The size comes back as a double, which stays exact for whole values up to 2^53.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getFileSize(String filePath);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean getOrientation();

  /**
   * May return null, which JavaScript receives as null.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  public abstract String getResPath(String resUrl);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getStatusBarHeight();

  /**
   * Asynchronous; completion is signalled only by settling the promise.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void hideHalfWindow(Promise promise);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean hideView();

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean invisibleView();

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isViewShow();

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean mkDirs(String path);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean pathIsDirectory(String path);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean pathIsExists(String path);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String queryBundleVersion(String bundleName);

  /**
   * May return null, and the listing is handed back as a single String.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  public abstract String readDirs(String filePath);

  /**
   * The first argument may be null, and the file contents are delivered through the promise rather
   * than returned.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void readFile(@Nullable String timeZone, String path, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void readHostAssets(@Nullable String timeZone, String name, Promise promise);

  /**
   * Takes a path that may be a file or a directory, and returns a boolean on the synchronous path.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean removeFile(String fileOrDirPath);

  @DoNotStrip
  @ReactMethod
  public abstract void removeListeners(double count);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean removeView();

  /**
   * The window id arrives as a double, so implementations need to convert it before using it as an
   * integer key.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void secureScreen(boolean secure, double windowId);

  @DoNotStrip
  @ReactMethod
  public abstract void setActivityFullLayout(boolean layoutControl);

  /**
   * Returns its handle synchronously so that JavaScript can hold it right away and later pass it
   * to clearInterval.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String setInterval(double duration);

  /**
   * Takes an untyped ReadableMap, so the implementation decides which keys it reads.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void setNativeProperties(ReadableMap properties);

  @DoNotStrip
  @ReactMethod
  public abstract void setReactFeature(ReadableMap properties);

  /**
   * Like setInterval, returns a String handle, which is later passed to clearTimeout.
   */
  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String setTimeout(double duration);

  @DoNotStrip
  @ReactMethod
  public abstract void setViewInterceptEvent(boolean intercept);

  @DoNotStrip
  @ReactMethod
  public abstract void setWindowSoftInputMode(double windowId);

  /**
   * Counterpart of hideHalfWindow; it too reports completion through the promise.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void showHalfWindow(Promise promise);

  @DoNotStrip
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean showView();

  @DoNotStrip
  @ReactMethod
  public abstract void switchOrientation(boolean switchOrientation);
}
