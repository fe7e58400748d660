package tv.athena.live.base.mvvm;

import androidx.annotation.Keep;

import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentView;

/**
 * Room中使用MVVM模式的组件基类。
 * 该V层没有自己的视图。
 *
 * @param <API>   对外功能接口
 * @param <VM> VM数据模块
 */
@Keep
public abstract class LiveRoomComponentV2<API extends IComponentApi, VM extends BaseComponentViewModel> extends LiveRoomComponent<API, IComponentView, VM> {

    /**
     * 不创建视图
     *
     * @return null
     */
    @Override
    public final IComponentView onCreateView() {
        // Always null, so init skips binding and initialising a view, and mView stays null.
        return null;
    }
}
