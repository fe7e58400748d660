/*
 * Reports a bundle load's outcome: bundle id and module name, or the error.
 */
package com.yy.mobile.reactnative.ui

interface IReactLoadListener {

    fun onLoadSuccess(bundleId: Int, moduleName: String)

    fun onLoadError(exception: Exception?)

}
