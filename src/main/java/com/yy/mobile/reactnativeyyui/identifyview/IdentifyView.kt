/*
 * A React view group that adds one nullable identifyId string, which its view manager fills from a
 * prop.
 */
package com.yy.mobile.reactnativeyyui.identifyview

import android.content.Context
import com.facebook.react.views.view.ReactViewGroup

class IdentifyView(context: Context?) : ReactViewGroup(context) {

    var identifyId: String? = null
}
