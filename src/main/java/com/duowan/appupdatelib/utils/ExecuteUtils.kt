/*
 * Runs Runnables in the background on one shared coroutine scope on Dispatchers.Default.
 */
package com.duowan.appupdatelib.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 线程工具类
 */
class ExecuteUtils {

    companion object {

        /**
         * SupervisorJob keeps one failing task from cancelling the scope, so later execute calls
         * still run.
         */
        private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

        fun execute(r: Runnable){
            scope.launch {
                r.run()
            }
        }

    }
}
