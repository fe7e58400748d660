/*
 * Gives access to the original object behind a transformed element.
 */
package com.duowan.basesdk.publess.brief.transcoder

interface OriginTransform {
    /**
     * 获取原始元素
     */
    fun getOrigin(): Any?
}
