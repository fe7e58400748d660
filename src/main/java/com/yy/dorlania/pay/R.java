package com.yy.dorlania.pay;

 public final class R {
            private R() {
            }

            public static final class style {
                private style() {
                }

                public static int defaultStyleId = 0x7f100119;

            }
        }
