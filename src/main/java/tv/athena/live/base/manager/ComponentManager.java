/*
 * Creates, initializes and indexes components described by ComponentInfo lists. initComponents
 * builds each component through its API's provider, sorts the components by descending init
 * priority, and calls init with the context the subclass supplies. It then records the component
 * under its runtime class and its API under the requested API class. Callers look up APIs with
 * getComponentApi, and notifyAllComponentsReady is a separate call made after initialization.
 */
package tv.athena.live.base.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.athena.live.api.IComponentProvider;
import tv.athena.live.base.arch.IComponent;
import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.base.arch.IComponentContext;
import tv.athena.live.utils.ALog;

public abstract class ComponentManager {

    /**
     * components is keyed by runtime class, while componentApis is keyed by the ComponentInfo API
     * class, which is what lookups and duplicate checks use.
     */
    protected Map<Class<? extends IComponent>, IComponent> components = new HashMap<>();
    protected Map<Class<? extends IComponentApi>, IComponentApi> componentApis = new HashMap<>();
    private static final String TAG = "ComponentManager";

    /**
     * Logs the miss and returns null when no component for that API class has finished init.
     */
    public <T extends IComponentApi> T getComponentApi(Class<T> componentApiName) {
        IComponentApi componentApi = componentApis.get(componentApiName);
        if (componentApi == null) {
            ALog.error(TAG, "*** getOtherComponentApi.NotFound[" + componentApiName + "] ***");
            return null;
        }

        return (T) componentApi;
    }

    /**
     * HashMap iteration means components are notified in no defined order, not in init-priority
     * order.
     */
    public void notifyAllComponentsReady() {
        for (Class<? extends IComponent> key : components.keySet()) {
            IComponent component = components.get(key);
            if (component != null) {
                component.onAllComponentsReady();
            }
        }
    }

    public abstract IComponentContext getComponentContext();

    public ArrayList<ComponentInfo> createComponents(List<ComponentInfo> infoList) {
        ArrayList<ComponentInfo> list = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            ComponentInfo info = infoList.get(i);
            if (info == null) {
                ALog.error(TAG, "newComponent: ComponentInfo is null, index:" + i);
                continue;
            }

            // Only APIs recorded by an earlier initComponents call are skipped, since this loop
            // does not update componentApis.
            if (componentApis.containsKey(info.apiClass)) {
                ALog.warn(TAG, "newComponent: Ignore duplicate init: " + info.apiClass);
                continue;
            }

            Class apiClass = info.apiClass;
            IComponent component = null;
            Class providerClass;
            // A failed provider lookup or provider instantiation is logged, and the entry is then
            // dropped by the null check below.
            try {
                providerClass = IComponentProvider.Companion.findProviderClass(apiClass);
            } catch (Exception e) {
                ALog.error("ComponentFactory", "getComponentProviderClazz error: \n" + e);
                providerClass = null;
            }
            if (providerClass != null) {
                try {
                    // The provider is created through its no-arg constructor and asked to build
                    // the implementation for the API class.
                    component = (IComponent) ((IComponentProvider) providerClass.newInstance()).buildImpl(apiClass);
                } catch (Exception e) {
                    ALog.error("ComponentFactory", "newComponentInstanceByProvider error: \n" + e);
                }
            }
            if (component == null) {
                ALog.error(TAG, "newComponent: Create component null, info=" + info);
                continue;
            }

            info.component = component;
            list.add(info);
        }
        return list;
    }

    public ArrayList<IComponent> initComponents(@NotNull List<ComponentInfo> infoList) {
        ArrayList<ComponentInfo> list = createComponents(infoList);
        // Higher priority initializes first. Example: A=5, B=10, C=5 gives B, A, C, because the
        // stable sort keeps A before C.
        Collections.sort(list, new ComponentInfoComparator());

        ArrayList<IComponent> components = new ArrayList<>();
        for (ComponentInfo info : list) {
            ALog.info(TAG, "traverseToInit==> " + info.component.toString());
            try {
                IComponent component = info.component;
                component.init(getComponentContext(), info.initParams);

                IComponentApi componentApi = component.getApi();

                // The maps are filled only after init and getApi both succeed, so a component that
                // throws can't be looked up and isn't notified later.
                this.components.put(component.getClass(), component);
                this.componentApis.put(info.apiClass, componentApi);
                components.add(component);
            } catch (Exception e) {
                ALog.e(TAG, "traverseToInit", e);
            }
        }

        return components;
    }

    public static int compareComponentInfo(ComponentInfo o1, ComponentInfo o2) {
        return compareInitPriority(o1, o2);
    }

    /**
     * Returns -1 when o1 has the higher priority, so 10 versus 5 gives -1 and o1 sorts first.
     */
    private static int compareInitPriority(ComponentInfo o1, ComponentInfo o2) {
        return o1.component.getInitPriority() > o2.component.getInitPriority() ? -1
                : o1.component.getInitPriority() < o2.component.getInitPriority() ? 1 : 0;
    }
}
