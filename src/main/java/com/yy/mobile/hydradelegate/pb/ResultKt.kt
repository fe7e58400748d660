/*
 * Shares one Success result carrying Unit for calls that return no value.
 */
package com.yy.mobile.hydradelegate.pb

val successUnit = Result.Success(Unit)
