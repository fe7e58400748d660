/*
 * Declares a holder for the user's beauty configuration: JSON objects for the YY data, flat data
 * and visual effects, a version, a readiness state, a signal asking components to update, and
 * calls to fetch, parse, save, export and clear.
 */
package tv.athena.live.beauty.component.common.userconfig

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

interface IUserConfigService {

    val isUserConfigReady: StateFlow<Boolean>

    var yyDataJsonObject: JSONObject?

    var yyDataFlatJsonObject: JSONObject?

    var lastBeautyVersion: Int?

    var visualEffectsJsonObject: JSONObject?


    fun clear()

    val updateFlow: SharedFlow<Boolean>

    /**
     * 导出用户配置
     */

    fun exportUserConfig(): String


    /**
     * 调用特效拉用户配置
     */
    suspend fun fetchUserConfig(): String?


    /**
     * 通知各组件保存用户配置
     */
    suspend fun callAllComponentsUpdateUserConfig()


    /**
     * 用户保存操作
     */
    fun saveUserConfig(): Boolean


    /**
     * 解析用户配置
     */
    fun parseServerUserConfig()
}
