/*
 * Container helper whose empty applySizeToParents resizes only the host and leaves every
 * ancestor's layout params untouched.
 */
package com.yy.mobile.framework.memoryrecycle.views

import android.view.ViewGroup

/**
 * 未应用到父容器的 ContainerHelper
 */
class YYDialogContainerHelperNotApplyToParent(hoster: ViewGroup) : YYDialogContainerHelper(hoster){
    override fun applySizeToParents() {

    }
}
