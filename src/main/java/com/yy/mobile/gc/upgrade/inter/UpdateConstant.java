/*
 * Holds three integer codes and the log tag string used by the upgrade code.
 */
package com.yy.mobile.gc.upgrade.inter;

public class UpdateConstant {
    public static final int VALUE_1 = 0x01;
    public static final int VALUE_2 = 0x02;
    public static final int VALUE_3 = 0x03;

    public static final String UPGRADE_TAG = "upgrade";
}
