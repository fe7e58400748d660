/*
 * Top-level bean that HttpTestApi.fetchResolutionConfig decodes into. It holds three string
 * settings and two entry lists, one of Resolution and one of Resolution2, and any of these may be
 * null.
 */
package com.yy.mobile.http.api

import java.io.Serializable

class ResolutionConfig : Serializable {

    public var bframeswitch: String? = null

    public var entEncode: String? = null

    public var resolutionModifyInterval: String? = null

    public var resolution: List<Resolution>? = null

    public var resolution2: List<Resolution2>? = null

    override fun toString(): String {
        return "ResolutionConfig [bframeswitch = $bframeswitch, entEncode = $entEncode, resolutionModifyInterval = $resolutionModifyInterval, resolution = $resolution, resolution2 = $resolution2]"
    }

}
