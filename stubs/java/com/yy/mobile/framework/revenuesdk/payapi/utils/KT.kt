// Stand-in for the revenue (billing) SDK: its Kotlin helper, a block run when both values are non-null.
package com.yy.mobile.framework.revenuesdk.payapi.utils

object KT {
    inline fun <A, B, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
        if (a != null && b != null) block(a, b) else null
}
