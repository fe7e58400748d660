package com.yy.mobile.reactnativeyyui.yydrawer

import com.facebook.react.views.drawer.ReactDrawerLayoutManager

/** The app's drawer component: RN's drawer layout under the name JS asks for. */
class ReactYYDrawerLayoutManager : ReactDrawerLayoutManager() {
    override fun getName() = REACT_CLASS

    companion object {
        const val REACT_CLASS = "YYDrawerLayout"
    }
}
