package com.renvaza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.renvaza";
  public static final boolean IS_DYNAMIC = true;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fullDynamicOverseas";
  public static final boolean ENABLE_DUAL_NETWORK_CARD = false;
}
