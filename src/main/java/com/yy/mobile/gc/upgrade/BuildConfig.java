package com.yy.mobile.gc.upgrade;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.gc.upgrade";
  public static final String buildType = "release";
}
