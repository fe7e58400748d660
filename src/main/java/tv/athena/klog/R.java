package tv.athena.klog;

public final class R {
  private R() {}

  public static final class string {
    public static int string_7f0f001e = 0x7f0f001e;

    private string() {}
  }
}
