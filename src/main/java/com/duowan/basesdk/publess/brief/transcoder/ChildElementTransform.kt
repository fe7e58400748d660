/*
 * Lets an element transform step into a named child of its element.
 */
package com.duowan.basesdk.publess.brief.transcoder

interface ChildElementTransform {
    fun getChild(key: String): ElementTransform<*>
}
