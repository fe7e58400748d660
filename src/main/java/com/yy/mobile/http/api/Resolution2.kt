/*
 * Serializable bean for one entry of ResolutionConfig.resolution2: a keyed size with frame rate
 * and code rate as nullable strings, plus an optional list of ModifyConfig variants.
 */
package com.yy.mobile.http.api

import java.io.Serializable

class Resolution2 : Serializable {

    public var modifyConfig: List<ModifyConfig>? = null

    public var height: String? = null

    public var width: String? = null

    public var frameRate: String? = null

    public var codeRate: String? = null

    public var key: String? = null

    override fun toString(): String {
        return "Resolution2 [modifyConfig = $modifyConfig, height = $height, width = $width, frameRate = $frameRate, codeRate = $codeRate, key = $key]"
    }

}
