package com.yy.mobile.rn.newarch_dorlaNiaNewArch;

public final class R {

  private R() {
  }

}
