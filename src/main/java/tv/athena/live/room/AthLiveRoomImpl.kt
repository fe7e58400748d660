/*
 * Drives one live room. Construction loads its components. activeOn subscribes to the Sly message
 * bus, starts the engine, registers for process lifecycle events, attaches LiveRoomComponents and
 * watches the bzSid, and activeOff clears channel data and undoes all of this. While the room is
 * active, app foreground and background changes are posted as ApplicationStatus and forwarded to
 * every component. Channel join and leave events and bzSid changes go to LiveRoomComponents.
 * destroy deactivates the room, tears down its components and turns later lazy loads into no-ops.
 */
package tv.athena.live.room

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.live.LivePlatformSdk
import tv.athena.live.api.ComponentConfig
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.LiveRoomDataModel
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.mvvm.LiveRoomComponent
import tv.athena.live.status.ApplicationStatus
import tv.athena.live.status.BzChannelStatusEvent
import tv.athena.live.utils.ALog

@Keep
class AthLiveRoomImpl(private val initParams: IAthLiveRoom.AthLiveRoomInitParams) : BaseLiveRoom(),
    LifecycleObserver {

    companion object {
        const val TAG = "AthLiveRoomImpl"
    }

    private val mComponentManager = LiveRoomComponentManager()
    /**
     * Read only by the log line in activeOff.
     */
    private var mJoinRoomParams: HashMap<String, Any?>? = null
    /**
     * Set once by destroy and never cleared; lazyLoadComponents checks it.
     */
    private var mIsDestroy = false

    /**
     * Runs after BaseLiveRoom has already created the engine; a null component config passes a
     * null list, and the SDK's common config may be null.
     */
    init {
        val componentConfig = initParams.componentConfig
        val initComponents = componentConfig?.components?.toList()
        val sdkConfig = LivePlatformSdk.getInstance().getConfig()
        val commonConfig = sdkConfig?.commonConfig
        val liveRoomUid = initParams.uid
        mComponentManager.initComponents(
                initParams.roomId,
                liveRoomUid,
                initComponents,
                commonConfig
        )

    }


    /**
     * ON_STOP from ProcessLifecycleOwner means the whole app went to background; it only arrives
     * while registered by initRoom, and every component gets onStop, not only LiveRoomComponents.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun appOnBackground() {
        ALog.info(TAG, "appOnBackground")
        Sly.postMessage(ApplicationStatus(ApplicationStatus.Status.ONBACKGROUND))
        mComponentManager.getComponents().keys.forEach { key ->
            mComponentManager.getComponents()[key]?.onStop()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun appOnForeground() {
        ALog.info(TAG, "appOnForeground")
        Sly.postMessage(ApplicationStatus(ApplicationStatus.Status.ONFOREGROUND))
        mComponentManager.getComponents().keys.forEach { key ->
            mComponentManager.getComponents()[key]?.onStart()
        }

    }

    /**
     * 移除生命周期监听，取消订阅消息，停止引擎，通知组件已从房间解除
     */
    private fun deInitRoom() {
        try {
            // Any exception from the lifecycle registry is swallowed so unsubscribe, engine stop
            // and detach still run.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        } catch (e: Exception) {
        }
        Sly.unSubscribe(this)
        (engine as AthEngine).stop()
        notifyComponentDetachedFromRoom()
    }

    /**
     * 添加生命周期监听，订阅消息，启动引擎，通知组件已加入房间
     */
    private fun initRoom() {
        try {
            // A newly added observer is brought up to the current process state, so if the app is
            // already visible appOnForeground runs right here.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        } catch (e: Exception) {
        }
        Sly.subscribe(this)
        (engine as AthEngine).start()
        notifyComponentAttachedToRoom()

    }

    private fun notifyComponentAttachedToRoom() {
        ALog.info(TAG, "notifyComponentAttachedToRoom")
        // Only LiveRoomComponent instances receive room callbacks; other components in the map are
        // skipped, and the notify methods below follow the same rule.
        mComponentManager.getComponents().keys.forEach { key ->
            val component = mComponentManager.getComponents()[key]
            if (component is LiveRoomComponent) {
                component.onAttachedToRoom(this)
            }
        }
    }

    private fun notifyComponentDetachedFromRoom() {
        ALog.info(TAG, "notifyComponentDetachedFromRoom")
        mComponentManager.getComponents().keys.forEach { key ->
            val component = mComponentManager.getComponents()[key]
            if (component is LiveRoomComponent) {
                component.onDetachedFromRoom()
            }
        }
    }

    /**
     * 到业务侧服务器的channel链接状态变化，需要通知component
     */
    private fun notifyJoinServerChannel(bzSid: String) {
        ALog.info(TAG, "notifyJoinServerChannel: $bzSid")
        mComponentManager.getComponents().keys.forEach { key ->
            val component = mComponentManager.getComponents()[key]
            if (component is LiveRoomComponent) {
                component.onJoinChannel(bzSid)
            }
        }
    }

    /**
     * 到业务侧服务器的channel链接状态变化，需要通知component
     */
    private fun notifyLeaveServerChannel(bzSid: String) {
        ALog.info(TAG, "notifyLeaveServerChannel: $bzSid")
        mComponentManager.getComponents().keys.forEach { key ->
            val component = mComponentManager.getComponents()[key]
            if (component is LiveRoomComponent) {
                component.onLeaveChannel(bzSid)
            }
        }
    }

    private fun notifyLiveRoomIdChanged(bzSid: String) {
        ALog.info(TAG, "notifyLiveRoomIdChanged: $bzSid")
        mComponentManager.getComponents().keys.forEach { key ->
            val component = mComponentManager.getComponents()[key]
            if (component is LiveRoomComponent) {
                component.onLiveRoomIdChanged(bzSid)
            }
        }
    }

    /**
     * Channel state is cleared and the bzSid observer removed before teardown, so no
     * onLiveRoomIdChanged reaches components after they are detached.
     */
    public override fun activeOff() {
        ALog.info(TAG, "activeOff: $mJoinRoomParams")
        mComponentManager.getCommonViewModel()?.setChannelActive(false)
        mComponentManager.getCommonViewModel()?.clearChannelData()
        mComponentManager.getCommonViewModel()?.removeBzSidObserver(bzSidObserver)
        deInitRoom()
    }

    public override fun activeOn(
        joinParams: HashMap<String, Any?>?,
        callback: IDataCallback<IAthLiveRoom.JoinResult>?
    ) {
        ALog.info(TAG, "activeOn: $initParams")
        mJoinRoomParams = joinParams
        initRoom()
        // Removing before observing keeps a single registration of the same bzSidObserver when
        // activeOn is called again; observation starts only after components are attached.
        mComponentManager.getCommonViewModel()?.removeBzSidObserver(bzSidObserver)
        mComponentManager.getCommonViewModel()?.observeBzSid(bzSidObserver)
    }

    /**
     * Called from BaseLiveRoom's constructor before this class's fields are initialised, so it
     * must not read them.
     */
    override fun createEngine(): AthEngine = AthEngineImpl()

    override fun destroy() {
        // activeOff runs even if activeOn never did: the engine stop is then skipped, but detach
        // callbacks still reach components.
        activeOff()
        mComponentManager.deInitComponents()
        mIsDestroy = true
    }

    override fun <T : IComponentApi> getLiveRoomComponentApi(apiClass: Class<T>?): T? {
        return mComponentManager.getComponentApi(apiClass)
    }

    /**
     * One instance is reused: each getLiveRoomDataModel call overwrites its bzSid and uid from the
     * common view model, so every caller holds the same object.
     */
    private val mLiveRoomDataModel = LiveRoomDataModel()

    override fun getLiveRoomDataModel(): LiveRoomDataModel {
        val bzSid = mComponentManager.getCommonViewModel()?.getBzSid()
        mLiveRoomDataModel.setBzSid(bzSid)
        val uid = mComponentManager.getCommonViewModel()?.getUid()
        mLiveRoomDataModel.setUid(uid)
        return mLiveRoomDataModel
    }

    override fun lazyLoadComponents(config: ComponentConfig) {
        // Once destroy has run, requests are only logged and dropped.
        if (mIsDestroy) {
            ALog.warn(TAG, "lazyLoadComponents: liveRoom is call destroy, ignore!")
            return
        }

        ALog.info(TAG, "lazyLoadComponents: $config")
        // Newly loaded components are attached at once, whether or not the room is currently
        // active.
        val binds = mComponentManager.lazyLoadComponents(config.components)
        binds?.let {
            for (bind in binds) {
                if (bind is LiveRoomComponent) {
                    bind.onAttachedToRoom(this)
                }
            }
        }
    }

    /**
     * Sly delivers this only while subscribed, between initRoom and deInitRoom; status 1 means
     * join and 2 means leave, and any other status is ignored, e.g. status 2 with sid "s" calls
     * onLeaveChannel("s") on each LiveRoomComponent.
     */
    @MessageBinding
    fun onChannelStatusEvent(event: BzChannelStatusEvent) {
        ALog.warn(TAG, "onChannelStatusEvent: $event")
        when (event.status) {
            0, -1 -> {
                return
            }
            1 -> {
                notifyJoinServerChannel(event.sid)
            }
            2 -> {
                notifyLeaveServerChannel(event.sid)
            }
            else -> {
                ALog.warn(TAG, "onChannelStatusEvent: unHandle status")
                return
            }

        }
    }

    override fun toString(): String {
        return "AthLiveRoomImpl(obj=${super.toString()} initParams=$initParams)"
    }

    override fun updateUid(uid: Long) {
        ALog.info(TAG, "updateUid: $uid")
        // Unlike the other call sites, the common view model is used without a null check; the new
        // uid appears in the next getLiveRoomDataModel result.
        val commonVM = mComponentManager.getCommonViewModel()
        commonVM.setUid(uid)
    }

    /**
     * A single stored observer lets activeOn and activeOff remove exactly the instance they added.
     */
    private val bzSidObserver: Observer<String> = Observer<String> { s ->
        notifyLiveRoomIdChanged(s)
    }
}
