/*
 * init must be called before any of this takes effect. It creates a local multi-table repository,
 * registers it with Brief and subscribes it to the network source. Before init, attachRepository
 * does nothing because repository is still null.
 */
package com.duowan.basesdk.publess.brief

import com.duowan.basesdk.publess.PublessNetworkImpl
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.duowan.basesdk.publess.brief.repository.PublessMultiTableLocalRepository

object BriefInit {
    private var repository: PublessMultiTableLocalRepository? = null

    private fun attachRepository(iRepository: IRepository<*>) {
        repository?.apply {
            // Generic erasure means this cast is not checked at runtime.
            subscribeTo(iRepository as IRepository<Map<String, Map<String, String>>>)
        }
    }

    fun init() {
        val localRepository = PublessMultiTableLocalRepository()
        repository = localRepository
        Brief.registerRepository(localRepository)
        attachRepository(PublessNetworkImpl())
    }
}
