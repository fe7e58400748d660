package com.yy.mobile.hydradelegate;

public final class R {
    private R() {
    }
}
