package com.yy.aimr.login;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yy.aimr.login";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "openyy185";
}
