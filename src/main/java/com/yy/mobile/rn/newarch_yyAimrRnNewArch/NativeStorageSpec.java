/*
 * Declares the Storage module that JS calls to open a named database at a version, run SQL on it
 * and close it. The open database is named in every later call by the session id that open()
 * returns.
 */
package com.yy.mobile.rn.newarch_yyAimrRnNewArch;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/** The Storage module (SQL databases for JS) as JS sees it, as the codegen writes it from the JS spec. */
public abstract class NativeStorageSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public static final String NAME = "Storage";

  public NativeStorageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocks the JS thread and returns the session id the other methods take.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract double open(String name, double version);

  @ReactMethod
  @DoNotStrip
  public abstract void close(double sessionId);

  /**
   * isQuery marks whether the statement is a query; the outcome settles the promise.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void execSql(double sessionId, String sql, boolean isQuery, Promise promise);

  /**
   * Takes an array of statements for one session and settles a single promise for the whole batch.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void execSqlBatch(double sessionId, ReadableArray sql, Promise promise);
}
