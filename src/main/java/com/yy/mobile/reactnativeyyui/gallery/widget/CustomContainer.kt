/*
 * A plain FrameLayout with no added behaviour, built from a context only.
 */
package com.yy.mobile.reactnativeyyui.gallery.widget

import android.content.Context
import android.widget.FrameLayout

class CustomContainer @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {
}
