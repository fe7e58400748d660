package com.yy.dorlania.preview

/**
 * Receives panel events. onFormulaHidden arrives via YYTaskExecutor.post3.
 */
interface Callback {
    fun onFormulaShown()
    fun onFormulaEvent(type: String?, expand: String?)
    fun onFormulaHidden()
}
