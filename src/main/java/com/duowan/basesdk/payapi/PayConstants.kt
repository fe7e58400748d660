/*
 * Holds default integer codes for pay type, currency type and request code.
 */
package com.duowan.basesdk.payapi

object PayConstants {

    const val DEFAULT_PAY_TYPE = 0x4d

    const val DEFAULT_CURRENCY_TYPE = 0x57

    const val DEFAULT_REQUEST_CODE = 0x2712
}
