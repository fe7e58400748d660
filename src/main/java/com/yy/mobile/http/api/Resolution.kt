/*
 * Serializable bean for one entry of ResolutionConfig.resolution: size, frame, code-rate bounds
 * and frame-reduction settings, identified by key, all as nullable strings.
 */
package com.yy.mobile.http.api

import java.io.Serializable

class Resolution : Serializable {

    public var frame: String? = null

    public var height: String? = null

    public var maxCodeRate: String? = null

    public var width: String? = null

    public var reduceFrameCodeRate: String? = null

    public var minCodeRate: String? = null

    public var reduceFrameMinWeight: String? = null

    public var key: String? = null

    /**
     * toString lists every field, so a logged ResolutionConfig shows each entry in full.
     */
    override fun toString(): String {
        return "Resolution [frame = $frame, height = $height, maxCodeRate = $maxCodeRate, width = $width, reduceFrameCodeRate = $reduceFrameCodeRate, minCodeRate = $minCodeRate, reduceFrameMinWeight = $reduceFrameMinWeight, key = $key]"
    }

}
