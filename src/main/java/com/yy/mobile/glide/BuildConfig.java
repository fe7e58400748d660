package com.yy.mobile.glide;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.glide";
  public static final String buildType = "release";
  public static final String flavor = "hermes";
}
