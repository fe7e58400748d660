/*
 * Chooses a player implementation for a PlayPath from an ordered list of ICommonPlayer classes.
 * Classes are registered once; createPlayer builds each class lazily through its (Context)
 * constructor, caches the instance, and returns the first one whose canPlay accepts the path.
 * Registration order therefore sets priority, and repeated calls hand back the same cached
 * instance.
 */
package com.yy.mobile.animationplayer.commom

import android.content.Context

import com.yy.mobile.reactnative.utils.RLog

class AnimationPlayerFactory(private val context: Context) {

    private val playersByClass = LinkedHashMap<Class<*>, ICommonPlayer?>()

    private var initialized = false
    private val logTag = "AnimationPlayerFactory"

    fun <T : ICommonPlayer> registerPlayers(vararg playerClz: Class<out T>) {
        // Only the first registerPlayers call has any effect; later calls are ignored even with
        // new classes.
        if (!initialized) {
            initialized = true
            playerClz.forEach {
                if (!playersByClass.containsKey(it)) {
                    playersByClass[it] = null
                }
            }
        }
    }

    fun createPlayer(path: PlayPath): ICommonPlayer? {
        var player: ICommonPlayer? = null
        // Loops over a copy of the keys, since the loop body assigns into the map.
        val plugClz = ArrayList<Class<*>>().run {
            addAll(playersByClass.keys)
            toList()
        }
        for (e in plugClz) {
            player = playersByClass[e]
            if (player == null) {
                player = try {
                    val instance = e.getConstructor(Context::class.java).newInstance(context)
                    instance as? ICommonPlayer
                } catch (t: Exception) {
                    RLog.error(logTag, "create player error:$t")
                    null
                }
                // A failed construction stores null, so that class is retried on the next
                // createPlayer call.
                playersByClass[e] = player
            }
            if (player?.canPlay(path) == true) {
                break
            }
            // no player matched this path yet
            player = null
        }
        RLog.info(logTag, "createPlayer path:$path, player:${player?.javaClass}")
        return player
    }
}
