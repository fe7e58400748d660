package com.yy.mobile.proxy;

public final class R {

    private R() {
    }
}
