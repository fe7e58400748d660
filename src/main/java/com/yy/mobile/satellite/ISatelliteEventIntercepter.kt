/*
 * Hook that decides whether a TrackEvent is swallowed, handles typed keyed dispatches and supplies
 * its registry key.
 */
package com.yy.mobile.satellite

import satellite.yy.com.data.TrackEvent

interface ISatelliteEventIntercepter {
    companion object {
        const val TYPE_ONE = 1

        const val TYPE_TWO = 2
    }
    fun shouldIntercept(event: TrackEvent): Boolean
    fun handleEvent(type:Int, key:String)
    fun getInterceptorKey():String
}
