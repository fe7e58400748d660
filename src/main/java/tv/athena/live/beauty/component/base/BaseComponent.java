/*
 * Base for beauty components that ties the view model's lifecycle to the component's. After the
 * parent's onCreate, the view model is attached to this component, and after the parent's
 * onDestroy it is detached. Each step is skipped when no view model was created.
 */
package tv.athena.live.beauty.component.base;

import androidx.collection.ArrayMap;

import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentContext;
import tv.athena.live.beauty.component.common.BeautyComponentContext;

/**
 * [MVVM_Component_Template]
 */
public abstract class BaseComponent<API extends IComponentApi, InnerAPI extends IInnerComponentApi,
        VM extends BaseComponentViewModel> extends MvvmComponent<API, InnerAPI, VM> {


    @Override
    public void init(IComponentContext context, ArrayMap diRegisters) {
        super.init(context, diRegisters);
    }

    /**
     * Returns the context as cast in init, so it is null until init has run.
     */
    public final BeautyComponentContext getComponentContext() {
        return context;
    }

    /**
     * 组件初始化优先级
     */
    @Override
    public int getInitPriority() {
        return 0;
    }

    /**
     * 组件加载完毕的回调
     */
    @Override
    public void onAllComponentsReady() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (viewModel != null) {
            viewModel.attachComponent(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.detachComponent();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
