/*
 * Relays results from any number of bound repositories to the single listener given to loadData;
 * it loads no data itself. Each bindRepository call starts the bound repository's loadData with a
 * forwarding listener, so a result that arrives before loadData has stored a listener is dropped.
 */
package com.duowan.basesdk.publess.brief.repository

import com.duowan.basesdk.publess.brief.repository.IRepository.DataListener

/**
 * [PublicRepository]为业务外部class，这样可以隔离BriefPubless [IRepository]的具体业务细节
 * 在需要数据的业务侧实现[IRepository]，再将该业务侧repository注册给[PublicRepository]，
 * [PublicRepository]中才开始根据[IRepository]加载业务侧repository的数据
 */
class PublicRepository : IRepository<Any> {

    private companion object {
        @Deprecated("仅为旧版本兼容保留")
        const val DEPRECATED_RESULT_CODE = -31
    }

    private var dataListener: DataListener<Any>? = null

    override fun loadData(listener: DataListener<Any>) {
        dataListener = listener
    }

    /**
     * 将外部[repository]注册给[PublicRepository], 使[repository]的数据能同步给[PublicRepository]
     *
     * @param modelId 目前并无作用，不需要传
     */
    fun <SOURCE> bindRepository(repository: IRepository<SOURCE>, modelId: Int? = null) {
        repository.loadData(object : DataListener<SOURCE> {
            override fun onResult(dataSource: SOURCE?, @IRepository.ResultCode code: Int) {
                // The result is passed through unchanged with the bound repository's own code. A
                // later loadData call replaces the listener that receives the results.
                dataListener?.onResult(dataSource, code)
            }
        })
    }
}
