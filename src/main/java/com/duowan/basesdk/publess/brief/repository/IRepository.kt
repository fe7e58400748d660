/*
 * Callback-based contract for a data source: loadData registers a listener that later receives the
 * data, or null, together with a SUCCESS or FAILURE code as marked by ResultCode.
 */
package com.duowan.basesdk.publess.brief.repository

import androidx.annotation.IntDef

/**
 * 定义数据源的基板
 * 外部可实现[IRepository]，然后通过[PublicRepository]来隔离业务细节
 */
interface IRepository<T> {

    @IntDef(SUCCESS, FAILURE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ResultCode

    fun loadData(listener: DataListener<T>)

    interface DataListener<T> {
        fun onResult(dataSource: T?, @ResultCode code: Int)
    }

    companion object {

        const val SUCCESS = 0
        const val FAILURE = 1
    }
}
