/*
 * Base for runnable ping tasks keyed by host hash, carrying a priority level, a creation timestamp
 * and a hit count.
 */
package com.yy.fastnet.persist

abstract class FNPingTask(
    val level: Level = Level.MIDDLE, // 优先级
    val key: HostIPHash,
    var ts: Long = System.currentTimeMillis(), // 时间
    var count: Long = 1 // 次数
) : Runnable {
    enum class Level(val value: Int) {
        LOW(0),
        MIDDLE(5),
        HIGH(10);
    }

    var enable = true
    /**
     * Equal when level and key.hs match; key.ips, ts, count and enable are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other is FNPingTask) {
            if (other.level != this.level) return false
            if (other.key.hs != this.key.hs) return false
            return true
        }
        return false
    }

    override fun toString(): String {
        return "level=${level}, key=${key.hs}, count=${count}, ts=${ts}"
    }
}
