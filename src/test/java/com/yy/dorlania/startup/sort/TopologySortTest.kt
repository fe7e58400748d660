/*
 * Calls TopologySort.sortTasks directly. Its result puts dependencies before the tasks that need
 * them and places background-mode tasks ahead of the others. It leaves out any task it cannot
 * place instead of throwing.
 */
package com.yy.dorlania.startup.sort

import android.content.Context
import com.yy.luoxi.startup.ThreadMode
import com.yy.luoxi.startup.task.SchedulerBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopologySortTest {

    open class Task(private val deps: List<String> = emptyList()) : SchedulerBase() {
        override fun execute(context: Context) {}
        override fun dependencies() = deps
    }
    class Root : Task()
    class Child : Task(listOf(Root::class.java.name))
    class Background : Task(listOf(Root::class.java.name)) {
        override fun getThreadMode() = ThreadMode.BACKGROUND
    }
    class CycleA : Task(listOf(CycleB::class.java.name))
    class CycleB : Task(listOf(CycleA::class.java.name))

    @Test
    fun ordersByDependencyWithBackgroundTasksFirst() {
        /**
         * The input order is Child, Background, Root and the expected order is Background, Root,
         * Child. Background comes first even though it depends on Root.
         */
        val order = TopologySort.sortTasks(listOf(Child(), Background(), Root())).result.map { it::class }
        assertEquals(listOf(Background::class, Root::class, Child::class), order)
    }

    @Test
    fun leavesOutTasksInACycleOrWithAMissingDependency() {
        val order = TopologySort.sortTasks(listOf(CycleA(), CycleB(), Child(), Root())).result.map { it::class }
        assertEquals(listOf(Root::class, Child::class), order)
        // Child alone names Root, which is absent, so nothing can be placed and the result is
        // empty.
        assertEquals(emptyList<Any>(), TopologySort.sortTasks(listOf(Child())).result)
    }
}
