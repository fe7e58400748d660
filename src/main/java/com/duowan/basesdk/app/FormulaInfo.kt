/*
 * Pairs a nullable style id and filter id, each read through its own getter.
 */
package com.duowan.basesdk.app

data class FormulaInfo(
    private val styleId:String?,
    private val filterId:String?
){

    fun  getStyleIdValue(): String?  {
        return styleId;
    }

    fun  getFilterIdValue(): String?  {
        return filterId;
    }
}
