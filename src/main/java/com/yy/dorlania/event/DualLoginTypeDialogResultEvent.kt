/*
 * Immutable event value that holds one nullable launch package string.
 */
package com.yy.dorlania.event

data class DualLoginTypeDialogResultEvent(val launchPackage: String?)
