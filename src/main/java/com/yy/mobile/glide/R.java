package com.yy.mobile.glide;

public final class R {

    private R(){

    }

    public static final class id {
        public static int react_native_glide_tag = 0x7f0803ba;

        private id() {

        }
    }
}
