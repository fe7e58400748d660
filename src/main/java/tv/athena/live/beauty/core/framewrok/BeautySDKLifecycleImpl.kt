/*
 * Holds both lifecycle flows, starting as not living and with no live repository.
 */
package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.MutableStateFlow

class BeautySDKLifecycleImpl : IBeautySDKLifecycleService {
    override val livingState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val liveRepositoryState: MutableStateFlow<EntLiveRepository?> =  MutableStateFlow(null)
}
