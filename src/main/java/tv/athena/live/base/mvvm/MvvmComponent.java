/*
 * Base class for MVVM components. init takes the context and its component manager, then asks the
 * subclass for a view model, an optional view and its API object, in that order, and binds the
 * view to the view model. The fields set in init are shared with subclasses and read back by the
 * getters, and they stay null until init runs. The lifecycle callbacks are empty hooks, and
 * overrides must call super.
 */
package tv.athena.live.base.mvvm;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import tv.athena.live.base.arch.IComponent;
import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentContext;
import tv.athena.live.base.arch.IComponentView;
import tv.athena.live.base.arch.IComponentViewModel;
import tv.athena.live.base.manager.BaseComponentManager;

/**
 * MVVM模式的组件基类。
 *
 * @param <API>   对外功能接口
 * @param <V>     UI 视图，实现{@link IComponentView}接口
 * @param <VM> VM数据模块
 */
@Keep
public abstract class MvvmComponent<API extends IComponentApi, V extends IComponentView, VM extends IComponentViewModel> implements IComponent {
    /**
     * 从{@link #init(IComponentContext, ArrayMap)}时传递的{@link ComponentContext}对象。
     */
    protected ComponentContext mComponentContext;

    /**
     * 视图层对象。
     */
    protected V mView;


    /**
     * VM层对象。
     */
    protected VM mViewModel;

    /**
     * Component manager taken from the context during init; null until then.
     */
    protected BaseComponentManager mComponentManager;

    /**
     * 该Component的 Api接口定义，由 {@link #onCreateApi() } 赋值。
     */
    private API mApi;

    /**
     * Subclasses that override this must call super, because every field of the component is
     * assigned here.
     */
    @CallSuper
    @Override
    public void init(@NonNull IComponentContext componentContext, ArrayMap initParams) {
        // A context that is not a ComponentContext throws ClassCastException here, and the next
        // line does the same if the manager is not a BaseComponentManager.
        mComponentContext = (ComponentContext) componentContext;
        mComponentManager = (BaseComponentManager) mComponentContext.getComponentManager();
        // The view model is created first, so onCreateView and onCreateApi can already read
        // mViewModel.
        mViewModel = onCreateViewModel();
        mView = onCreateView();
        mApi = onCreateApi();

        // A null view, as LiveRoomComponentV2 always returns, skips binding and view init, and
        // initParams then go unused.
        if (mView != null) {
            // Binding comes before view init, so the view can already use its view model inside
            // init.
            mView.bindViewModel(mViewModel);
            mView.init(initParams);
        }
    }


    /**
     * 此方法被调用后立马被调用{@link #onCreateView()},{@link #onCreateApi()}方法创建View和Api实例。
     *
     * @return 组件中使用VM层
     */
    @NonNull
    public abstract VM onCreateViewModel();

    /**
     * @return 返回Component的视图对象实例，可为null。
     */
    @Nullable
    public abstract V onCreateView();

    /**
     * @return 子类必须实现{@link API}接口，并将实例在此方法返回。
     */
    @NonNull
    public abstract API onCreateApi();

    /**
     * Component的{@link API} 功能实现实例。
     * 该实例在{@link #onCreateApi()}返回。
     *
     * @return 功能类实例
     */
    @NonNull
    @Override
    public API getApi() {
        // Null until init has called onCreateApi.
        return mApi;
    }

    /**
     * 获取init时传入的ComponentContext对象。
     *
     * @return 子类定义的Component内容对象 对应 xxxContext一系列内容。
     */
    public ComponentContext getComponentContext() {
        return mComponentContext;
    }


    /**
     * 获取组件内部的View。
     *
     * @return 子类定义的 xxxView一系列内容
     */
    @Keep
    public V getView() {
        return mView;
    }


    /**
     * 获取组件内部的ViewModel。
     *
     * @return 子类定义的 xxxViewModel一系列内容
     */
    @Keep
    public VM getViewModel() {
        return mViewModel;
    }

    /**
     * 获取组件管理者。
     */
    @Keep
    public BaseComponentManager getComponentManager() {
        return mComponentManager;
    }

    /**
     * Component创建完成时调用。
     */
    @CallSuper
    @Override
    public void onCreate() {
    }

    /**
     * Component销毁时调用。
     */
    @CallSuper
    @Override
    public void onDestroy() {

    }


    /**
     * 生命周期回调 onResume
     */
    @CallSuper
    @Override
    public void onResume() {

    }

    /**
     * 生命周期回调 onStart
     */
    @CallSuper
    @Override
    public void onStart() {

    }

    /**
     * 生命周期回调 onStop
     */
    @CallSuper
    @Override
    public void onStop() {

    }

    /**
     * 生命周期回调 onPause
     */
    @CallSuper
    @Override
    public void onPause() {

    }
}
