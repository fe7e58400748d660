package com.yy.mobile.location;

public final class R {
    private R() {
    }
}
