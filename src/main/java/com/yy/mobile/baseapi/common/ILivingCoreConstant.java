/*
 * Holds plain int codes in an interface, so each is implicitly public static final and is inlined
 * into callers at compile time. Each name spells out its own value, so changing a value means
 * renaming the constant as well.
 */
package com.yy.mobile.baseapi.common;

public interface ILivingCoreConstant {
    int CODE_101 = 101;
    /**
     * Marking CODE_103 deprecated makes the compiler warn at each use while keeping the value 103
     * available.
     */
    @Deprecated
    int CODE_103 = 103;
    int CODE_105 = 105;
    int CODE_108 = 108;
    int CODE_109 = 109;
    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int CODE_1003 = 1003;
    int CODE_1004 = 1004;
    int CODE_1005 = 1005;
    int CODE_1006 = 1006;
    int CODE_2021 = 2021;
    int CODE_1011 = 1011;
    int CODE_1111 = 1111;
    int CODE_1116 = 1116;
    int CODE_1118 = 1118;
    int CODE_2000 = 2000;
    int CODE_2004 = 2004;
    int CODE_2012 = 2012;
    int CODE_2013 = 2013;
    int CODE_2023 = 2023;
    int CODE_2025 = 2025;
    int CODE_2026 = 2026;
    /**
     * Negative values are named with MINUS because a Java identifier cannot contain a minus sign.
     */
    int CODE_MINUS_2027 = -2027;
    int CODE_2034 = 2034;
    int CODE_20251 = 20251;
    int CODE_MINUS_20251 = -20251;
    int CODE_MINUS_20252 = -20252;
    int CODE_MINUS_20253 = -20253;
    int CODE_MINUS_20254 = -20254;
    int CODE_2036 = 2036;
    int CODE_30 = 30;
    int TYPE_0 = 0;
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
    int TYPE_6 = 6;
    int TYPE_7 = 7;
    int TYPE_8 = 8;
    int TYPE_9 = 9;
    int TYPE_12 = 12;
    int TYPE_19 = 19;
    int TYPE_21 = 21;
    int CODE_201 = 201;
    int CODE_202 = 202;
    int CODE_301 = 301;
    int CODE_MINUS_10050 = -10050;
    int CODE_8 = 8;
    int CODE_2037 = 2037;
    int CODE_5007 = 5007;
}
