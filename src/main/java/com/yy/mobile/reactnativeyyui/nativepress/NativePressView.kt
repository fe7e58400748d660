/*
 * Empty FrameLayout; its view manager attaches all click and long-press handling.
 */
package com.yy.mobile.reactnativeyyui.nativepress

import android.content.Context
import android.widget.FrameLayout

class NativePressView(context: Context) : FrameLayout(context) {
}
