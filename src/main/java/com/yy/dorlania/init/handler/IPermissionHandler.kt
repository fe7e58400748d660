package com.yy.dorlania.init.handler

import android.app.Activity

interface IPermissionHandler {

    fun hasPermission(): Boolean

    fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    )

    /**
     * Links the next handler and returns it, so calls can be strung together.
     */
    fun chain(permissionHandler: IPermissionHandler): IPermissionHandler

    /**
     *  Chain of responsibility mode, if self check has no permission, then check next handler
     */
    fun shouldRequest(): Boolean
}
