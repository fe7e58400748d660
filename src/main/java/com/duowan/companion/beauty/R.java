package com.duowan.companion.beauty;

public final class R {
    private R() {}
    public static final class anim {
        public static int animFirst = 2130772007;
        public static int animSecond = 2130772008;

        private anim() {}
    }

    public static final class style {
        public static int styleFirst = 2131755019;

        private style() {}
    }
}
