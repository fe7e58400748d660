package com.yy.dorlania

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Waits (up to 10 s) until DorlaNiaApp's startup graph has run each task it dispatched, so a test
 * begins behind the app's own start as a user's first screen would.
 */
fun awaitAppStart() {
    fun logs() = ShadowLog.getLogsForTag("AppStartup").map { it.msg }
    fun pending(): List<String> {
        val log = logs()
        val dispatched = log.filter { it.endsWith(" await") }.map { it.removeSuffix(" await") }
        return dispatched.filter { name -> log.none { it.startsWith("$name cost:") } } +
            listOf("execute task: " + com.yy.dorlania.startup.task.oncreate.EndOnCreateTask::class.java.name)
                .filter { name -> log.none { it.startsWith("$name cost:") } }
    }
    val end = System.currentTimeMillis() + 15_000
    while (pending().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
}

/** Waits (up to 15 s, running the main looper) for the next activity that [activity] starts. */
fun awaitStartedActivity(activity: Activity): Intent? {
    val end = System.currentTimeMillis() + 15_000
    var next = shadowOf(activity).nextStartedActivity
    while (next == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
        next = shadowOf(activity).nextStartedActivity
    }
    return next
}
