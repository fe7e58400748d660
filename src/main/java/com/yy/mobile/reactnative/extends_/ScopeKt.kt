/*
 * Exposes one lazily created main-thread coroutine scope through a property, a getter property and
 * a Java-named function.
 */
package com.yy.mobile.reactnative.extends_

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

val YYRnGlobalScope: CoroutineScope by lazy { MainScope() }

val yyRnGlobalScope: CoroutineScope get() = YYRnGlobalScope

@JvmName("yyRnGlobalScopeOf")
fun getYYRnGlobalScope(): CoroutineScope = YYRnGlobalScope
