package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.callback.OnHandleCallback

/**
 * IVideoEffectRender
 *
 * 视频特效渲染
 */
interface IVideoEffectRender : IRenderApi {

    /**
     *  获取纹理尺寸信息
     */
    fun getTextureSize(): IntArray

    /**
     * 获取渲染ID，标识渲染实例
     *
     * @return 渲染ID
     */
    fun getRenderId(): String

    /**
     *  设置渲染事件监听器
     *
     * @param  handler 事件处理回调
     */
    fun setEventHandler(handler: AbsRenderEventHandler?)

    /**
     *  更新渲染名称
     *
     *  @param renderName 渲染名称
     */
    fun updateRenderName(renderName: String)

    /**
     * 创建特效
     *
     * @param  file 特效文件信息
     * @param  callback 特效创建结果回调
     */
    fun createEffect(file: EffectFile, callback: OnEffectLoadCallback? = null)

    /**
     *  销毁特效
     */
    fun destroyEffect()

    /**
     * 重新设置渲染参数
     *
     * @param params 渲染参数
     */
    fun setRenderParams(params: RenderParams)

    /**
     * 暂停/运行特效。hold为true，表示暂停，hold为false，表示运行
     */
    fun holdOn(hold: Boolean)

    /**
     *  调用特效兼容性参数设置接口
     *
     * @param jsonParameter 兼容性参数Json
     */
    fun setEffectCompatParameter(jsonParameter: String)

    /**
     *  调用特效兼容性参数设置接口 v2版本
     *
     * @param jsonParameter 兼容性参数Json
     */
    fun setEffectCompatParameterV2(jsonParameter: String)

    /**
     *  获取当前特效文件信息
     *
     * @return 特效文件信息
     */
    val curEffectFile: EffectFile?

    /**
     *  获取当前特效信息
     *
     * @return 特效信息
     */
    val curEffectInfo: EffectInfo?

    /**
     *  判断特效是否已加载
     *
     * @return 是否就绪，已加载true
     */
    fun isEffectCreated(): Boolean

    /**
     * 取滤镜中的某个参数信息
     *
     * @param filterIndex 滤镜索引，对应 EffectInfo.filterListAlias 中各项的filterIndexAlias值
     * @param paramName  滤镜参数字段
     * @return 参数信息
     */
    fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo?


    /**
     *  重新启动特效
     */
    fun restartEffect()

    /**
     * 设置滤镜参数
     *
     * @param filterIndex 滤镜索引
     * @param paramName  滤镜参数字段
     * @param value  滤镜参数值
     * @param callback 执行结果回调
     */
    fun setFilterParam(filterIndex: Int, paramName: String, value: Float, callback: OnHandleCallback? = null)

    /**
     * 设置滤镜bool类型参数
     *
     * @param filterIndex 滤镜索引
     * @param paramName  滤镜参数字段
     * @param value      滤镜参数值
     * @param callback   执行结果回调
     */
    fun setFilterBoolParam(
        filterIndex: Int,
        paramName: String,
        value: Boolean,
        callback: OnHandleCallback? = null
    )

    /**
     * 设置滤镜参数，用于string类型的参数设置
     *
     * @param filterIndex 滤镜索引
     * @param paramName  滤镜参数字段
     * @param value  滤镜参数值
     * @param callback 执行结果回调
     */
    fun setFilterStringParam(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback? = null
    )

    /**
     * 设置滤镜参数，用于color类型的参数设置
     *
     * @param filterIndex 滤镜索引
     * @param paramName  滤镜参数字段
     * @param value  滤镜参数值
     * @param callback 执行结果回调
     */
    fun setFilterColorParam(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback? = null
    )

    /**
     * 设置多个滤镜的混合参数
     *
     * @param mixedValue 混合参数值
     * @param callback 执行结果回调
     */
    fun setMixedParam(mixedValue: Float, callback: OnHandleCallback? = null)

    /**
     * 设置多个滤镜的混合参数
     *
     * @param mixedConfig 混合参数配置
     * @param mixedValue 混合参数值
     * @param callback 执行结果回调
     */
    fun setMixedParam(
        mixedConfig: EffectInfo.MixedConfig, mixedValue: Float, callback: OnHandleCallback? = null
    )

    /**
     * 设置滤镜参数v2版本
     *
     * @param filterIndex 滤镜索引
     * @param paramName  滤镜参数字段
     * @param paramType 参数类型
     * @param value 参数值
     * @param callback 执行结果回调
     */
    fun setFilterParamsV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback? = null
    )

    /**
     * 释放当前视频特效实例持有的资源
     */
    fun release()
}
