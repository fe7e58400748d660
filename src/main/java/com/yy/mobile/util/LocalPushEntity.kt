/*
 * Mutable holder for the text and tap link of one local notification.
 */
package com.yy.mobile.util

class LocalPushEntity {
    var title: String? = null

    var summary: String? = null

    var content: String? = null

    var uri: String? = null
}
