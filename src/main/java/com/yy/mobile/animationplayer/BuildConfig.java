package com.yy.mobile.animationplayer;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.yy.mobile.animationplayer";
  public static final String buildType = "release";
  public static final String flavor = "luoxi";
}
