package tv.athena.live.beauty.tool

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.tool.inner.IBaseBeautyTestService

/**
 * One ovoId plus one renderIndex marks a single render. The start calls return a string render id,
 * and getRenderId gives the same id for that pair. The mixed-parameter, filter-parameter and
 * stop-by-id calls take this id. Starting the same ovoId at another renderIndex makes a separate
 * render. With holdOnComponentRender(true), components keep paused renders after they stop being
 * busy.
 */
interface IBeautyTestServiceV2 : IBaseBeautyTestService {
    /**
     * 获得所有的特效列表
     * @return MutableList<ServerEffect>?
     */
    fun getAllEffectList(): MutableList<ServerEffect>?

    /**
     * 开启渲染 带ovoId的开启渲染
     * @param ovoId 一个ovoId 是一个服务侧的美颜数据 里面有一个或多个特效数据
     * @param name 特效名字
     * @param renderIndex 渲染序号
     */
    fun startBeautyTestRender(ovoId: Int, name: String, renderIndex: Int): String

    /**
     * 开启渲染 带ovoId的开启渲染 添加一个混合参数
     * @param ovoId 一个ovoId 是一个服务侧的美颜数据 里面有一个或多个特效数据
     * @param name 特效名字
     * @param renderIndex 渲染序号
     * @param mixedValue 混合参数
     */
    fun startBeautyTestRender(ovoId: Int, name: String, renderIndex: Int, mixedValue: Float): String



    /**
     * 开启渲染 带ovoId的开启渲染 添加一个蒙层参数
     * @param ovoId 一个ovoId 是一个服务侧的美颜数据 里面有一个或多个特效数据  paramName可以确定特效里面的蒙层位
     * @param name 特效名字
     * @param renderIndex 渲染序号
     * @param paramName 蒙层ID
     * @param mixedValue 混合参数
     */
    fun startBeautyTestRender(ovoId: Int, name: String, renderIndex: Int, paramName: String, mixedValue:Float): String

    /**
     *  开启渲染 带ovoId的开启渲染 一个ovoId 是一个服务侧的美颜数据 里面有多个贴纸道具
     *  @param ovoId 服务侧的美颜数据id
     *  @param name 特效名字
     *  @param renderIndex 渲染序号
     */
    fun startBeautyTestByMultiRender(ovoId: Int, name: String, renderIndex: Int): String

    /**
     * 关闭渲染  带ovoId的关闭渲染
     * @param ovoId 服务侧的美颜数据id
     * @param renderIndex 渲染序号
     */
    fun stopBeautyTestRender(ovoId: Int, renderIndex: Int)

    /**
     * 根据ovoId,renderIndex 获取 renderId
     * @param ovoId 服务侧的美颜数据id
     * @param renderIndex 渲染序号
     * @return renderId 渲染ID
     */
    fun getRenderId(ovoId: Int, renderIndex: Int): String



    /**
     * 清空渲染容器里面的所有渲染项目
     */
    fun clearAllRender()

    /**
     * 对于组件来说 底层的渲染容器 里面具体的渲染数目是否操作 由部分组件来自己决定。
     * 需要保留  处于Pause 状态的 渲染数目
     *
     * 当holdOnComponentRender 为 True  组件busy结束的时候不会删除自己的渲染实例
     * 当holdOnComponentRender 为 False 组件busy结束的时候一定会删除自己的渲染实例
     *
     * @param holdOn
     */
    fun holdOnComponentRender(holdOn: Boolean)


    /**
     * 设置渲染的混合参数
     * @param renderId 渲染ID
     * @param mixedValue 混合参数
     */
    fun setBeautyTestRenderMixedParam(renderId: String, mixedValue: Float)


    /**
     *  设置渲染的滤镜参数
     *  @param renderId 渲染ID
     *  @param paramName 参数名
     *  @param value 参数值
     */
    fun setBeautyTestRenderFilterParam(renderId: String, paramName: String, value: Float)

    /**
     * 根据renderId 关闭一个渲染
     * @param renderId 渲染ID
     */
    fun stopBeautyTestRender(renderId: String)
}
