package com.yy.sdk.crashreport.anr;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.yy.sdk.crashreport.anr";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1505;
  public static final String VERSION_NAME = "3.1.31-16k-shared";
}
