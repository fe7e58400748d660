package com.duowan.companion.reactnative

import android.database.sqlite.SQLiteDatabase
import com.duowan.companion.reactnative.storage.RnStorageModule
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * The app's package (registered by the SDK start) hands JS the Storage module: SQL from JS lands in the
 * named database; a batch with a failing statement leaves none of its statements in it.
 */
@RunWith(RobolectricTestRunner::class)
class YYReactPackageTest {

    @Test
    fun storageRunsJsSqlInItsDatabase() {
        val app = RuntimeEnvironment.getApplication()
        val reactContext = ReactApplicationContext(app)
        val storage = YYReactPackage().createNativeModules(reactContext).filterIsInstance<RnStorageModule>().single()

        val session = storage.open("notes", 1.0)
        val none = PromiseImpl(null, null)
        storage.execSql(session, "CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)", false, none)
        storage.execSql(session, "INSERT INTO note(text) VALUES('hello')", false, none)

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
        val batch = JavaOnlyArray.of(
            JavaOnlyMap.of("sql", "INSERT INTO note(text) VALUES('a')"),
            JavaOnlyMap.of("sql", "INSERT INTO missing(text) VALUES('b')")
        )
        storage.execSqlBatch(session, batch, none)
        // runs on the database's thread after the batch
        storage.execSql(session, "INSERT INTO note(text) VALUES('c')", false, none)

        val end = System.currentTimeMillis() + 15_000
        var texts = emptyList<String>()
        while (!texts.contains("c") && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            texts = runCatching {
                SQLiteDatabase.openDatabase(app.getDatabasePath("batch.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT text FROM note", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
                }
            }.getOrDefault(emptyList())
        }
        storage.close(session)
        assertEquals(listOf("c"), texts)
    }

    @Test
    fun sqlOnAClosedSessionIsAnswered() {
        val storage = YYReactPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication())).filterIsInstance<RnStorageModule>().single()
        val session = storage.open("closed", 1.0)
        storage.close(session)
        var answered = false
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, _, _ -> answered = true; null } as Promise
        storage.execSql(session, "SELECT 1", true, promise)
        assertTrue(answered)
    }
}
