package tv.athena.live.videoeffect.engine.base

// orangeFilter的上下文生命周期相关的事件回调
interface IOfLifecycleListener {
    // OF上下文创建时调用
    fun onOfContextCreate(ctxId: Long)

    // OF上下文销毁时调用
    fun onOfContextDestroy(ctxId: Long)
}
