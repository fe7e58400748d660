package com.duowan.companion.reactnative;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.duowan.companion.reactnative";
  public static final String BUILD_TYPE = "release";
}
