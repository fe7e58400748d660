package com.dorlania.thunder;

public final class R {
  private R() {
  }

  public static final class anim {
    public static int enterAnim = 2130772007;
    public static int exitAnim = 2130772008;

    private anim() {
    }
  }

  public static final class style {
    public static int styleTheme = 2131755019;

    private style() {
    }
  }
}
