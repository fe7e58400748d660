package com.yy.mobile.location;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.location";
  public static final String buildType = "release";
}
