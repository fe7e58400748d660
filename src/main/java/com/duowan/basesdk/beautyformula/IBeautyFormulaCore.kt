/*
 * Adds formula clearing, reset and default loading, contract injection and string-based user
 * config export and import to the apply/reset contract.
 */
package com.duowan.basesdk.beautyformula

interface IBeautyFormulaCore : IRnBeautyFormulaContract {

    fun clearFormula(clear: Boolean)

    fun resetFormulas(clear: Boolean)

    fun loadDefaultFormula(clear: Boolean)

    fun setFormulaContract(contract: IRnBeautyFormulaContract?)

    fun exportUserConfig(): String?

    fun importUserConfig(userConfig: String?, preClear: Boolean)

    fun isUserConfigReady(): Boolean
}
