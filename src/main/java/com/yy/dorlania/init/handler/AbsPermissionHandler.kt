/*
 * Base link of a chain of responsibility: hasPermission is true when this handler or any later one
 * has local permission, and chain links a handler, then returns it for further chaining.
 */
package com.yy.dorlania.init.handler

abstract class AbsPermissionHandler : IPermissionHandler {

    var nextHandler: IPermissionHandler? = null

    override fun hasPermission(): Boolean {
        return if (hasLocalPermission()) {
            true
        } else {
            nextHandler?.hasPermission() ?: false
        }
    }

    override fun chain(permissionHandler: IPermissionHandler): IPermissionHandler {
        this.nextHandler = permissionHandler
        return permissionHandler
    }

    abstract fun hasLocalPermission(): Boolean

}
