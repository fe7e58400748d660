/*
 * Callback contract for LRU events: a file put, a removal, a compat removal, and a file priority
 * that defaults to 1.
 */
package com.yy.mobile.disk

interface IBaseLruListener {

    fun addFilePriority(filePath: String?, priorValue: Int = 1)

    fun onPut(lruTag: String?, filePath: String?)

    fun onRemove(lruTag: String, filePath: String?)

    fun onRemoveCompat(lruTag: String, filePath: String?)
}
