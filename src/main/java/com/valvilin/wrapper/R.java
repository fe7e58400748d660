package com.valvilin.wrapper;

public final class R {
  private R() {
  }
}
