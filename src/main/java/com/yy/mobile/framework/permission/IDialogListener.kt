/*
 * Callbacks for a permission dialog: shown, cancel pressed, confirm pressed.
 */
package com.yy.mobile.framework.permission

interface IDialogListener {
    /**
     * 弹窗显示
     */
    fun onShow()

    /**
     * 取消操作
     */
    fun onCancel()

    /**
     * 执行操作
     */
    fun onOk()
}
