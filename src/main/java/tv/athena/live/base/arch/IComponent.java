/*
 * Contract for a component: init gets the context and params, getApi exposes it after init,
 * getInitPriority orders it, and onAllComponentsReady follows.
 */
package tv.athena.live.base.arch;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;

@Keep
public interface IComponent<T extends IComponentApi> extends ILifecycle {
    int getInitPriority();

    void init(IComponentContext context, ArrayMap<String, Integer> initParams);

    T getApi();

    void onAllComponentsReady();
}
