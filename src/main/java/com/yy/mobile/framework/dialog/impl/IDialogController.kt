/*
 * Contract for supplying Android layout resource ids, one per dialog style; DialogController and
 * DialogControllerImpl both implement it, the first by delegating to the second.
 */
package com.yy.mobile.framework.dialog.impl

interface IDialogController  {

    /**
     * 获取基本弹框样式布局
     */
    fun getBaseDialogLayout() : Int

    /**
     * 获取加载样式布局
     */
    fun getLoadingDialogLayout() : Int

    /**
     * 获取带确定、取消按钮样式布局
     */
    fun getAlertDialogLayout() : Int

    /**
     * 获取带仅有确定按钮样式布局
     */
    fun getTipDialogLayout() : Int

    /**
     * 获取带仅有确定按钮带图的样式布局
     */
    fun getConfirmDialogLayout() : Int
}
