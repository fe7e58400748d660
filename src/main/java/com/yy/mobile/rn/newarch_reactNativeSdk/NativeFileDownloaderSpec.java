/*
 * Declares the JavaScript contract of the FileDownloader native module. Its methods pause and
 * resume a pre-download queue, update configuration strings, look up cached files and start
 * downloads. The cache lookups and rootCacheDirSync are blocking calls that return a String
 * directly. downloadUrl, preDownloadUrl and rootCacheDir report back through a Promise.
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

public abstract class NativeFileDownloaderSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "FileDownloader";

  public NativeFileDownloaderSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void pausePreDownloadQueue();

  @ReactMethod
  @DoNotStrip
  public abstract void resumePreDownloadQueue();

  /**
   * config and extend may both be null, so updateDownloadExtend below has to accept null just as
   * this method does.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void updatePredownloadConfig(@Nullable String config);

  @ReactMethod
  @DoNotStrip
  public abstract void updateDownloadExtend(@Nullable String extend);

  /**
   * Blocking call with every argument nullable; the method may return null, which JavaScript
   * receives as null.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  @DoNotStrip
  public abstract String getDownloadCache(@Nullable String url, @Nullable String dir, @Nullable String fileName);

  /**
   * Looks up by url alone, unlike getDownloadCache, which also takes dir and fileName.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  @DoNotStrip
  public abstract String getPreDownloadCache(@Nullable String url);

  /**
   * Has the same arguments as downloadUrl plus a nullable extend string, placed before the
   * promise; the force flag is passed through unchanged.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void preDownloadUrl(@Nullable String url, @Nullable String dir, @Nullable String fileName, boolean force, @Nullable String extend, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void downloadUrl(@Nullable String url, @Nullable String dir, @Nullable String fileName, boolean force, Promise promise);

  /**
   * rootCacheDirSync gives the same kind of value but blocks the JavaScript thread; this version
   * answers through the promise instead.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void rootCacheDir(Promise promise);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String rootCacheDirSync();
}
