/*
 * Runs the setup block on a new SchedulerBuilder and returns the Scheduler it builds.
 */
package com.yy.dorlania.startup

fun createScheduler(init: SchedulerBuilder.() -> Unit): Scheduler {
    return SchedulerBuilder().also(init).build()
}
