/*
 * Callback that receives the objects currently tracked after each throttled detection pass.
 */
package tv.athena.live.videoeffect.api.identifier.things

interface ThingsIdentifierListener {

    fun onIdentifyThings(thingsInfoList: List<ThingsInfo>)

}
