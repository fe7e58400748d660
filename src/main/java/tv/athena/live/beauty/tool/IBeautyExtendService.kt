package tv.athena.live.beauty.tool

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.OutBoundServerEffect

/**
 * <p> 美颜扩展能力 </p>
 */

interface IBeautyExtendService {

    /**
     * 获取美颜服务厂商侧，美妆数据
     * @param env 请求网络环境
     * @param clientVersion 当前版本号
     * @param hdid 当前设备hdid
     * @return flow 通过flow 订阅与回调
     */
    suspend fun getStyleUpData(env: BeautyEnv, clientVersion: String, hdid: String): StateFlow<List<OutBoundServerEffect>?>?

}
