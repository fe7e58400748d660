package com.yy.mobile.rn.newarch_reactNativeSdk;

public final class R {
  private R() {}
}
