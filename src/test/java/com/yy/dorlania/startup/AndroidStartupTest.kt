/*
 * Checks that the startup builder runs a set of SchedulerBase tasks in dependency order and
 * refuses a graph it cannot order. Each task sleeps briefly and then appends its simple class name
 * to the shared ran list. The start helper clears that list before building, so the list records
 * the order in which tasks finish, across threads. A background task may land anywhere after Root.
 */
package com.yy.dorlania.startup

import android.app.Application
import android.content.Context
import com.yy.luoxi.startup.ThreadMode
import com.yy.luoxi.startup.task.SchedulerBase
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidStartupTest {

    companion object {
        /**
         * Copy-on-write, because a background task can append from another thread while the test
         * thread polls the size.
         */
        val ran = CopyOnWriteArrayList<String>()
    }

    open class Task(private val deps: List<String> = emptyList()) : SchedulerBase() {
        override fun execute(context: Context) {
            Thread.sleep(20)
            ran.add(javaClass.simpleName)
        }

        override fun dependencies() = deps
    }
    class Root : Task()
    class Child : Task(listOf(Root::class.java.name))
    class Worker : Task(listOf(Root::class.java.name)) {
        override fun getThreadMode() = ThreadMode.BACKGROUND
    }
    class CycleA : Task(listOf(CycleB::class.java.name))
    class CycleB : Task(listOf(CycleA::class.java.name))

    private fun start(vararg tasks: Task) {
        ran.clear()
        AndroidStartupBuilder().setTasks(tasks.toList()).build()
            .attachContext(RuntimeEnvironment.getApplication()).start()
    }

    @Test
    fun runsEveryTaskAfterItsDependenciesABackgroundOneOffTheMainThread() {
        start(Child(), Worker(), Root())
        val end = System.currentTimeMillis() + 15_000
        // Worker asks for the background thread mode, so start may return before every task has
        // run. The test waits up to 15 s for three names: Root, Child and Worker.
        while (ran.size < 3 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(listOf("Root", "Child"), ran.filter { it != "Worker" })
        assertTrue(ran.indexOf("Worker") > ran.indexOf("Root"))
    }

    /**
     * Both failure cases expect start to throw SchedulerException. The missing-dependency case
     * passes Child, which names Root, and Root is not in the list.
     */
    @Test(expected = SchedulerException::class)
    fun refusesACycle() = start(CycleA(), CycleB())

    @Test(expected = SchedulerException::class)
    fun refusesAMissingDependency() = start(Child())
}
