/*
 * Exercises the Storage native module from YYReactPackage the way JS calls it. Results are checked
 * by opening the SQLite file directly or by capturing promise answers. Statements run on the
 * module's database thread rather than the test's, so tests poll the file against a deadline or
 * wait on a future that a promise completes. A Promise is built with a Proxy wherever its answer
 * matters, and as PromiseImpl(null, null) where it doesn't. The rows helper serves the query
 * cases: it runs the setup SQL, runs the query with its answer captured, and parses the answer's
 * data string as a JSON array.
 */
package com.duowan.companion.reactnative

import android.database.sqlite.SQLiteDatabase
import com.duowan.companion.reactnative.storage.RnStorageModule
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.yy.mobile.reactnative.RnNativeModulesTest
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The app's package (registered by the SDK start) hands JS the Storage module: SQL from JS lands in the
 * named database; a batch with a failing statement leaves none of its statements in it; a query hands JS its rows;
 * a session closed with SQL still queued runs that SQL first and then leaves its database closed.
 * RN's maps are Java-only ones here (its native library can't load).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RnNativeModulesTest.JavaArguments::class])
class YYReactPackageTest {

    /** Runs [sqls] in the new database [name] as JS does, then [query], and hands back the rows of its answer. */
    private fun rows(name: String, query: String, vararg sqls: String): JSONArray {
        // single() fails the test unless the package creates exactly one storage module.
        val storage = YYReactPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication())).filterIsInstance<RnStorageModule>().single()
        val session = storage.open(name, 1.0)
        // Setup statements pass false as the third argument; the query below passes true, and its
        // answer is read for data.
        sqls.forEach { storage.execSql(session, it, false, PromiseImpl(null, null)) }
        val answer = CompletableFuture<ReadableMap>()
        // The proxy handles any Promise method by completing the future with its first argument,
        // so whichever way the module answers, it lands there.
        storage.execSql(session, query, true, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, _, a ->
            answer.complete(a[0] as ReadableMap); null } as Promise)
        // Waits up to 15 seconds for the answer; its data field holds the rows as JSON text.
        val data = answer.get(15, TimeUnit.SECONDS).getString("data")
        storage.close(session)
        return JSONArray(data)
    }

    @Test
    fun storageRunsJsSqlInItsDatabase() {
        val app = RuntimeEnvironment.getApplication()
        val reactContext = ReactApplicationContext(app)
        val storage = YYReactPackage().createNativeModules(reactContext).filterIsInstance<RnStorageModule>().single()

        val session = storage.open("notes", 1.0)
        val none = PromiseImpl(null, null)
        storage.execSql(session, "CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)", false, none)
        storage.execSql(session, "INSERT INTO note(text) VALUES('hello')", false, none)

        // The insert runs on the database thread, so the file is reopened read-only every 50 ms
        // until the row appears or 15 seconds pass; runCatching absorbs failures while the file or
        // table doesn't exist yet.
        val end = System.currentTimeMillis() + 15_000
        var text: String? = null
        while (text == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            text = runCatching {
                SQLiteDatabase.openDatabase(app.getDatabasePath("notes.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT text FROM note", null).use { c -> if (c.moveToFirst()) c.getString(0) else null }
                }
            }.getOrNull()
        }
        // Closed before the assertion, so the session is closed whether or not the check passes.
        storage.close(session)
        assertEquals("hello", text)
    }

    @Test
    fun aBatchWithAFailingStatementIsUndone() {
        val app = RuntimeEnvironment.getApplication()
        val storage = YYReactPackage().createNativeModules(ReactApplicationContext(app)).filterIsInstance<RnStorageModule>().single()
        val session = storage.open("batch", 1.0)
        val none = PromiseImpl(null, null)
        storage.execSql(session, "CREATE TABLE note(text TEXT)", false, none)
        // The second statement names a table that doesn't exist, so the batch fails on it.
        val batch = JavaOnlyArray.of(
            JavaOnlyMap.of("sql", "INSERT INTO note(text) VALUES('a')"),
            JavaOnlyMap.of("sql", "INSERT INTO missing(text) VALUES('b')")
        )
        storage.execSqlBatch(session, batch, none)
        // runs on the database's thread after the batch
        storage.execSql(session, "INSERT INTO note(text) VALUES('c')", false, none)

        val end = System.currentTimeMillis() + 15_000
        var texts = emptyList<String>()
        // Waits for c rather than for any row: once c is visible, the batch queued before it has
        // finished.
        while (!texts.contains("c") && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            texts = runCatching {
                SQLiteDatabase.openDatabase(app.getDatabasePath("batch.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT text FROM note", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
                }
            }.getOrDefault(emptyList())
        }
        storage.close(session)
        // Only c: the 'a' row from the failed batch must not remain.
        assertEquals(listOf("c"), texts)
    }

    @Test
    fun sqlOnAClosedSessionIsAnswered() {
        val storage = YYReactPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication())).filterIsInstance<RnStorageModule>().single()
        val session = storage.open("closed", 1.0)
        storage.close(session)
        var answered = false
        // Any call on the promise counts as an answer, whatever method the module picks.
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, _, _ -> answered = true; null } as Promise
        storage.execSql(session, "SELECT 1", true, promise)
        // Checked right after execSql with no wait, so a closed session's answer must come on the
        // calling thread.
        assertTrue(answered)
    }

    @Test
    fun aSessionClosedWithSqlStillQueuedRunsItAndLeavesTheDatabaseClosed() {
        val app = RuntimeEnvironment.getApplication()
        val storage = YYReactPackage().createNativeModules(ReactApplicationContext(app)).filterIsInstance<RnStorageModule>().single()
        val session = storage.open("queued", 1.0)
        val closed = CountDownLatch(1)
        // the first statement's answer holds the database thread until JS has closed the session
        storage.execSql(session, "CREATE TABLE note(text TEXT)", false,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, _, _ -> closed.await(15, TimeUnit.SECONDS); null } as Promise)
        val answer = CompletableFuture<ReadableMap>()
        // Queued behind the blocked first statement, so it is still waiting when close is called.
        storage.execSql(session, "INSERT INTO note VALUES('a')", false, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, _, a ->
            answer.complete(a[0] as ReadableMap); null } as Promise)
        storage.close(session)
        // Releasing the latch only after close guarantees the insert was queued when the session
        // closed.
        closed.countDown()
        // Expects the queued insert's answer with code 0.
        assertEquals(0, answer.get(15, TimeUnit.SECONDS).getInt("code"))

        val path = app.getDatabasePath("queued.db").path
        // getActiveDatabases is reached by reflection to list every open SQLiteDatabase; the check
        // looks for one on this file's path that is still open.
        val active = SQLiteDatabase::class.java.getDeclaredMethod("getActiveDatabases").apply { isAccessible = true }
        fun open() = (active.invoke(null) as List<*>).any { (it as SQLiteDatabase).path == path && it.isOpen }
        val end = System.currentTimeMillis() + 15_000
        // The database closes on its own thread after the queue drains, so the check polls for up
        // to 15 seconds.
        while (open() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse(open())
    }

    @Test
    fun aQueryHandsJsTheBytesOfABlob() {
        val rows = rows("pictures", "SELECT data FROM pic", "CREATE TABLE pic(data BLOB)", "INSERT INTO pic VALUES(X'010203')")
        assertEquals("AQID", rows.getJSONObject(0).getString("data")) // the bytes 1, 2, 3 as Base64
    }

    @Test
    fun aQueryHandsJsARealColumnsWholeValue() {
        val rows = rows("places", "SELECT lng FROM place", "CREATE TABLE place(lng REAL)", "INSERT INTO place VALUES(116.397128)")
        // A delta of 0.0 demands the REAL value back with all its digits.
        assertEquals(116.397128, rows.getJSONObject(0).getDouble("lng"), 0.0)
    }
}
