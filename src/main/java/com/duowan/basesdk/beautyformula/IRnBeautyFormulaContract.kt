/*
 * Contract with two operations: apply a formula by type, and reset.
 */
package com.duowan.basesdk.beautyformula

interface IRnBeautyFormulaContract {

    fun applyFormula(type: String?, expand: String?)

    fun reset()
}
