package com.yy.mobile.framework;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.framework";
  public static final String buildType = "release";
}
