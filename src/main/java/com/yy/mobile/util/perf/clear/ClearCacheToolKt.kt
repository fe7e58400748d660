/*
 * Lets a key string record itself under a clear group and return itself.
 */
package com.yy.mobile.util.perf.clear

fun String.recordKey(clearName: String) = ClearCacheTool.recordKey(this, clearName)
