/*
 * Wraps another executor and turns its result into one callback: true calls onSuccess, false calls
 * onFailure, null calls onCancel. A thrown exception calls onCancel and is rethrown.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

class DoneTaskExecutor(private val executor: TaskExecutor) : TaskExecutor {

    companion object {
        private const val TAG = "DoneTaskExecutor"
    }

    override suspend fun execute(task: AbsDownloadTask): Boolean {
        val result = try {
            executor.execute(task)
        } catch (e: Throwable) {
            task.callback?.onCancel(task)
            throw e
        }
        when (result) {
            true -> task.callback?.onSuccess(task)
            false -> task.callback?.onFailure(task)
            null -> task.callback?.onCancel(task)
        }
        // A null result is returned as false.
        return result == true
    }

}
