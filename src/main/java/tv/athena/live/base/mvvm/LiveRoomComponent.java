package tv.athena.live.base.mvvm;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentView;
import tv.athena.live.room.BaseLiveRoom;

/**
 * Room中使用MVVM模式的组件基类。
 *
 * @param <API>   对外功能接口
 * @param <V>     UI 视图，实现{@link IComponentView}接口
 * @param <VM> VM数据模块
 */
@Keep
@Deprecated
public abstract class LiveRoomComponent<API extends IComponentApi, V extends IComponentView, VM extends BaseComponentViewModel> extends MvvmComponent<API, V, VM> {
    /**
     * 该Component所属的LiveRoom类。
     */
    public BaseLiveRoom liveRoom;

    @Override
    public int getInitPriority() {
        //默认值
        return 0;
    }

    /**
     * if you need dependencies some component-apis to do init, please rewrite this method !
     *
     * @return dependencies ComponentApi
     */
    @Nullable
    public List<Class<? extends IComponentApi>> getForceDependenciesComponentApi() {
        // Null means no forced dependencies, so callers must handle null as well as a list.
        return null;
    }


    /**
     * Overrides must call super so the view model gets attached to this component.
     */
    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        if (mViewModel != null) {
            //将当前Component传递给VM层
            BaseComponentViewModel vm = (BaseComponentViewModel) mViewModel;
            // Runs after super.onCreate(); if init has not run, mViewModel is null and nothing is
            // attached.
            vm.attach(this);
        }

    }

    /**
     * 把Component attach到LiveRoom时的回调。
     *
     * @param room room实例。
     */
    @CallSuper
    public void onAttachedToRoom(@NonNull BaseLiveRoom room) {
        this.liveRoom = room;
    }

    /**
     * LiveRoom id变化时的回调
     *
     * @param roomId id
     */
    public void onLiveRoomIdChanged(@NonNull String roomId) {

    }

    /**
     * 加入频道
     *
     * @param channelName 频道名
     */
    public void onJoinChannel(@NonNull String channelName) {

    }

    /**
     * 离开频道
     *
     * @param channelName 频道名
     */
    public void onLeaveChannel(@NonNull String channelName) {

    }

    /**
     * 从LiveRoom中detach时回掉。
     */
    @CallSuper
    public void onDetachedFromRoom() {
        // After detach liveRoom is null, so room access is only valid between attach and detach.
        this.liveRoom = null;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewModel != null) {
            //将VM层与当前Component解绑
            BaseComponentViewModel vm = (BaseComponentViewModel) mViewModel;
            // Pairs with the attach in onCreate; skipped when no view model was created.
            vm.detach();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
