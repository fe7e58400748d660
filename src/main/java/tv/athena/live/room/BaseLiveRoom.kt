/*
 * Builds the room engine once in the constructor, before subclass fields initialise.
 */
package tv.athena.live.room

import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.room.api.IEngine

abstract class BaseLiveRoom : IAthLiveRoom {

    val engine: IEngine = createEngine()

    abstract fun createEngine(): AthEngine
}
