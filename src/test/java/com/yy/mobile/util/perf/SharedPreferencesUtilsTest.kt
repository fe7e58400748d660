package com.yy.mobile.util.perf

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A store that the app hands out (DorlaNiaApp routes it through SharedPreferencesUtils) keeps its values in
 * its file: a fresh reader of the same file sees what was committed, of each type, and not what was removed.
 */
@RunWith(RobolectricTestRunner::class)
class SharedPreferencesUtilsTest {

    @Test
    fun committedValuesSurviveInTheFile() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("core_test", 0)
        assertSame(SharedPreferencesUtils.getSharedPreferences(app, "core_test", 0), prefs)
        prefs.edit().putString("s", "a<b&c").putInt("i", 7).putLong("l", 1L shl 40).putBoolean("b", true)
            .putStringSet("set", setOf("x", "y")).putString("gone", "1").commit()
        prefs.edit().remove("gone").commit()

        val file = File(File(app.applicationInfo.dataDir, "shared_prefs"), "core_test.xml")
        val reread = SharedPreferencesImpl(file, 0)
        assertEquals("a<b&c", reread.getString("s", null))
        assertEquals(7, reread.getInt("i", 0))
        assertEquals(1L shl 40, reread.getLong("l", 0))
        assertEquals(true, reread.getBoolean("b", false))
        assertEquals(setOf("x", "y"), reread.getStringSet("set", null))
        assertFalse(reread.contains("gone"))
    }
}
