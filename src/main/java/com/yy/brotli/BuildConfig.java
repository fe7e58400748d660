package com.yy.brotli;

/**
 * 构建配置类.
 */
public final class BuildConfig {
  /**  是否调试构建  */
  public static final boolean DEBUG = false;

  /** 应用程序ID  */
  public static final String APPLICATION_ID = "com.yy.brotli";

  /**
   * 构建类型名称, 例如"release"
   */
  public static final String BUILD_TYPE = "release";
}
