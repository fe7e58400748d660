/*
 * Selects which system bars to hide or show; BarParams defaults to FLAG_SHOW_BAR.
 */
package com.yy.mobile.framework.immersion;

public enum BarHide {
    /**隐藏状态栏*/
    FLAG_HIDE_STATUS_BAR,
    /**隐藏导航栏*/
    FLAG_HIDE_NAVIGATION_BAR,
    /**隐藏状态栏和导航栏*/
    FLAG_HIDE_BAR,
    /**显示状态栏和导航栏*/
    FLAG_SHOW_BAR,
    /**仅隐藏SmartBar*/
    FLAG_HIDE_SMART_BAR_ONLY
}
