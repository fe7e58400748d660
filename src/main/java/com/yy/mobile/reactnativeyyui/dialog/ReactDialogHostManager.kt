package com.yy.mobile.reactnativeyyui.dialog

import com.facebook.react.views.modal.ReactModalHostManager

/** The app's dialog host component: RN's modal host (content in its own dialog window) under the name JS asks for. */
class ReactDialogHostManager : ReactModalHostManager() {
    override fun getName() = REACT_CLASS

    companion object {
        const val REACT_CLASS = "RTNDialogHostView"
    }
}
