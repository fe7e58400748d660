/*
 * A dialog that sends the back key to an optional listener first. Default handling, which can
 * dismiss the dialog, runs only when no listener is set or the listener returns false.
 */
package com.yy.mobile.reactnative.ui.dialog

import android.app.Dialog
import android.content.Context

/**
 * RN弹窗
 * 返回键先交给 [IKeyBackListener] 处理，未被消费时走默认逻辑
 */
class BackPressDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var keyBackListener: IKeyBackListener? = null

    fun setKeyBackListener(listener: IKeyBackListener?) {
        keyBackListener = listener
    }

    fun interface IKeyBackListener {
        /**
         * @return 是否需要拦截返回键，RN是否消费了这个事件
         */
        fun consumeBackPress(): Boolean
    }

    override fun onBackPressed() {
        if (keyBackListener?.consumeBackPress() == true) {
            return
        }
        super.onBackPressed()
    }
}
