package com.yy.brotli;

public final class R {
  private R() { }
}
