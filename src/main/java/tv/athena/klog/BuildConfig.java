package tv.athena.klog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.athena.klog";
  public static final String BUILD_TYPE = "release";
}
