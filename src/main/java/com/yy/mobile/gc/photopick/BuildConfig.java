package com.yy.mobile.gc.photopick;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.gc.photopick";
  public static final String buildType = "release";
}
