package tv.athena.live.framework.arch;

public final class BuildConfig {
  public static final boolean debug =
  Boolean.parseBoolean(null);
  public static final String applicationId = "tv.athena.live.framework.arch";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 1;
  public static final String versionName = "1.0";
  public static final String libraryVersion = "1.0.8";
  @Deprecated
  public static final String libraryPackageName = "tv.athena.live.framework.arch";
}
