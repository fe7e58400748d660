package com.yy.mobile.util.perf

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * One store that the app writes both ways (CommonPref applies, the beauty tips commit to the same "CommonPref"
 * file): what the file holds in the end is the latest state, not an apply's older snapshot written after a commit.
 */
@RunWith(RobolectricTestRunner::class)
class SharedPreferencesWriteOrderTest {

    @Test
    fun aCommitIsNotUndoneInTheFileByAnEarlierApply() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.applicationInfo.dataDir, "shared_prefs")
        // big stores ahead keep the one background writer busy, so the apply below is written after the commit
        val busy = app.getSharedPreferences("core_test_busy", 0)
        repeat(5) { n -> busy.edit().apply { repeat(20_000) { putString("k$it", "v$n") } }.apply() }
        val prefs = app.getSharedPreferences("core_test_order", 0)
        prefs.edit().putString("applied", "1").apply()
        prefs.edit().putBoolean("committed", true).commit()
        app.getSharedPreferences("core_test_marker", 0).edit().putString("m", "1").apply()
        val end = System.currentTimeMillis() + 15_000
        while (!File(dir, "core_test_marker.xml").exists() && System.currentTimeMillis() < end) Thread.sleep(20)

        val reread = SharedPreferencesImpl(File(dir, "core_test_order.xml"), 0)
        assertEquals("1", reread.getString("applied", null))
        assertTrue(reread.getBoolean("committed", false))
    }
}
