package com.duowan.companion.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.duowan.companion.base";
  public static final String BUILD_TYPE = "release";
  public static final String APP_FLAVOR = "yym445beauty";
  public static final String APP_CODE = "beautym";
  public static final String VERSION_NAME = "3.3.0";
  public static final String PREF_NAME = "CommonPref";
}
