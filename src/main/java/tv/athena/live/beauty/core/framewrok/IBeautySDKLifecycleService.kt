/*
 * Exposes the living flag and the live repository as mutable, writable flows.
 */
package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.MutableStateFlow

interface IBeautySDKLifecycleService {
    val livingState : MutableStateFlow<Boolean>
    val liveRepositoryState : MutableStateFlow<EntLiveRepository?>
}
