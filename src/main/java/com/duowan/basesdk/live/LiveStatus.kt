/*
 * Live states: unknown, invited, and living, as reported by getStatus.
 */
package com.duowan.basesdk.live

enum class LiveStatus {
    STATUE_UNKNOWN,
    STATUE_INVITED,
    STATUE_LIVING;
}
