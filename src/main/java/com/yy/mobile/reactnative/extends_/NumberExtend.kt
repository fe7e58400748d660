package com.yy.mobile.reactnative.extends_

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * 获取当前系统的显示指标。
 * 通过访问系统的资源来获取显示指标信息，包括设备的屏幕宽度、高度、密度等。
 *
 * @return DisplayMetrics 包含设备显示指标的信息对象。
 */
fun getDisplayMetrics(): DisplayMetrics = Resources.getSystem().displayMetrics

/**
 * 拓展Number接口，提供将数字从DP（Density-independent Pixels）转换为PX（Physical Pixels）的功能。
 * DP是一种与设备无关的像素单位，而PX是一种与设备分辨率相关的像素单位。
 */
fun Number.dpToPx(): Float = this.toFloat() * Resources.getSystem().displayMetrics.density

/**
 * 将以 DP 为单位的值转换为整数类型的像素值。
 * 该函数是Number的扩展函数，可以对任何Number类型的数值使用。
 *
 * @return 转换后的整数像素值。
 */
fun Number.dpToPxInt(): Int = (this.toFloat() * Resources.getSystem().displayMetrics.density).toInt()
