/*
 * A single-callback listener for the OK action; as a fun interface it can be written as a Kotlin
 * lambda.
 */
package com.yy.mobile.framework.dialog

fun interface OkDialogListener {
    fun onOk()
}
