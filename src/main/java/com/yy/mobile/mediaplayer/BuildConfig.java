package com.yy.mobile.mediaplayer;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.mediaplayer";
  public static final String buildType = "release";
}
