/*
 * A React view group subclass that adds no behavior, only passing the context through.
 */
package com.yy.mobile.reactnative.ui.view

import android.content.Context
import com.facebook.react.views.view.ReactViewGroup

class TouchView(context: Context?) : ReactViewGroup(context)
