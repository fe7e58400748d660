package com.yy.dorlania.pay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yy.dorlania.pay";
  public static final String BUILD_TYPE = "release";
}
