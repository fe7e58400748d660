/*
 * Serializable bean holding width, height, and minimum and maximum frame rate and code rate as
 * nullable strings. Resolution2.modifyConfig holds a list of these.
 */
package com.yy.mobile.http.api

import java.io.Serializable

class ModifyConfig : Serializable {

    public var maxFrameRate: String? = null

    public var minFrameRate: String? = null

    public var height: String? = null

    public var maxCodeRate: String? = null

    public var width: String? = null

    public var minCodeRate: String? = null

    override fun toString(): String {
        return "ModifyConfig [maxFrameRate = $maxFrameRate, minFrameRate = $minFrameRate, height = $height, maxCodeRate = $maxCodeRate, width = $width, minCodeRate = $minCodeRate]"
    }

}
