/*
 * Holds the shared state of an MVVM component and builds it in init: the context is cast to the
 * beauty context and the manager is read from it. Then the subclass factories make the view model,
 * public API and inner API in that order. Every lifecycle hook is empty, so the getters return
 * null until init has run.
 */
package tv.athena.live.beauty.component.base;

import androidx.collection.ArrayMap;

import tv.athena.live.base.arch.IComponent;
import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentContext;
import tv.athena.live.base.arch.IComponentViewModel;
import tv.athena.live.beauty.component.common.BeautyComponentContext;

/**
 * [MVVM_Component_Template]
 */
public abstract class MvvmComponent<API extends IComponentApi, InnerAPI extends IInnerComponentApi,
        VM extends IComponentViewModel> implements IComponent {

    protected BeautyComponentContext context;

    protected BaseComponentManager manager;

    private API api;

    protected InnerAPI innerApi;

    protected VM viewModel;

    public abstract VM createViewModel();

    public abstract API createApi();

    public abstract InnerAPI createInnerApi();

    public BaseComponentManager getManager() {
        return manager;
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Override
    public API getApi() {
        return api;
    }

    @Override
    public void init(IComponentContext context, ArrayMap diRegisters) {
        // A context that is not a BeautyComponentContext makes this throw ClassCastException.
        this.context = (BeautyComponentContext) context;
        this.manager = this.context.getComponentManager();
        // The factories run after context and manager are set, so they can read both.
        this.viewModel = createViewModel();
        this.api = createApi();
        this.innerApi = createInnerApi();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

}
