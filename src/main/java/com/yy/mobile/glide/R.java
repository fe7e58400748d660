package com.yy.mobile.glide;

public final class R {

    private R(){

    }

    public static final class id {
        public static int idOne = 0x7f0803ba;

        private id() {

        }
    }
}
