package com.yy.dorlania.preview

/**
 * Receives panel events. onFormulaHidden arrives via YYTaskExecutor.postToMainThread.
 */
interface Callback {
    fun onFormulaShown()
    fun onFormulaEvent(type: String?, expand: String?)
    fun onFormulaHidden()
}
