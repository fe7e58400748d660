package com.yy.mobile.gc.upgrade;

public final class R {

    private R() {

    }

    public static final class id {
        public static int idOne = 0x7f080121;
        public static int idTwo = 0x7f080122;
        public static int idThree = 0x7f080509;
        public static int idFour = 0x7f08050a;
        public static int idFive = 0x7f08050b;
        public static int idSix = 0x7f08050c;
        public static int idSeven = 0x7f08050d;
        public static int idEight = 0x7f08050e;

        private id() {

        }
    }

    public static final class layout {
        public static int layoutOne = 0x7f0b00df;

        private layout() {

        }
    }

    public static final class drawable {
        public static int drawableOne = 0x7f0701ba;
        public static int drawableTwo = 0x7f070287;
        public static int drawableThree = 0x7f070288;
        public static int drawableFour = 0x7f070289;

        private drawable() {

        }
    }
}
