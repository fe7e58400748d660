package com.duowan.companion.beauty;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.duowan.companion.beauty";
  public static final String BUILD_TYPE = "release";
}
