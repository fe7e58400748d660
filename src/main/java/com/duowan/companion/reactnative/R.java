package com.duowan.companion.reactnative;

public final class R {
    private R() {}
    public static final class anim {
        public static int animFirst = 2130771984;

        private anim() {}
    }
}
