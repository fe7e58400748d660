package com.yy.mobile.rn.newarch_rnComponents;

public final class R {
  private R() {}
}
