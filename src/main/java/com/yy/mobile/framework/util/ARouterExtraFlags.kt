/*
 * Two named integer flag constants, 1 and 2, used as extra flags.
 */
package com.yy.mobile.framework.util

/**
 * 只是为了表示扩展的flag标示,看起来更明显
 */
object ARouterExtraFlags {
    const val flagOne = 1

    const val flagTwo = 2
}
