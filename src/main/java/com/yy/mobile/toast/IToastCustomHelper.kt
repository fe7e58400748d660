/*
 * Strategy that customizes a Toast to display given text.
 */
package com.yy.mobile.toast

import android.content.Context
import android.widget.Toast

interface IToastCustomHelper {
    fun show(context: Context, toast: Toast, text: CharSequence)
}
