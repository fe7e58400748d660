package com.yy.mobile.hydradelegate;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.hydradelegate";
  public static final String buildType = "release";
}
