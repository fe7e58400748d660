package com.galrovia.rnbsdiff;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galrovia.rnbsdiff";
  public static final String BUILD_TYPE = "release";
}
