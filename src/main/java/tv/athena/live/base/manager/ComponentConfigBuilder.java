/*
 * Collects a map of integer init parameters for each component API class and turns them into
 * ComponentInfo entries. registerComponent and addInitParam both return the builder for chaining,
 * and either one creates a class's entry. build then wraps each entry in a ComponentInfo whose
 * initParams ComponentManager later passes to that component's init.
 */
package tv.athena.live.base.manager;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.athena.live.base.arch.IComponentApi;
import tv.athena.live.utils.ALog;

public class ComponentConfigBuilder {
    /**
     * LinkedHashMap keeps first-insertion order, so build emits classes in the order they were
     * first registered or given a param; because the priority sort later is stable, equal
     * priorities keep this order.
     */
    private Map<Class<? extends IComponentApi>, ArrayMap<String, Integer>> componentConfigs = new LinkedHashMap<>();

    public ComponentConfigBuilder registerComponent(Class<? extends IComponentApi> componentName) {
        // Params added before registering, or at an earlier registration, are kept, and so is the
        // original position.
        if (!componentConfigs.containsKey(componentName)) {
            componentConfigs.put(componentName, new ArrayMap<>());
        }
        return this;
    }

    /**
     * A param alone is enough to register the component, and a repeated key overwrites the earlier
     * value.
     */
    public ComponentConfigBuilder addInitParam(Class<? extends IComponentApi> componentName, String key, int value) {
        ArrayMap<String, Integer> config = componentConfigs.get(componentName);
        if (config == null) {
            config = new ArrayMap<>();
            componentConfigs.put(componentName, config);
        }
        config.put(key, value);
        return this;
    }

    public List<ComponentInfo> build() {
        ArrayList<ComponentInfo> componentInfos = new ArrayList<>();
        for (Class<? extends IComponentApi> key : componentConfigs.keySet()) {
            addComponent(componentInfos, key, componentConfigs.get(key));
        }

        return componentInfos;
    }

    private void addComponent(List<ComponentInfo> infos, Class<? extends IComponentApi> componentApi, ArrayMap<String, Integer> initParams) {
        try {
            ComponentInfo item = new ComponentInfo();
            item.initParams = new ArrayMap<>();
            item.apiClass = componentApi;
            // A null or empty map leaves the fresh empty one in place, so initParams is never
            // null; a non-empty map is shared with the builder rather than copied.
            if (initParams != null && initParams.size() > 0) {
                item.initParams = initParams;
            }
            infos.add(item);
        } catch (Exception e) {
            ALog.error("ComponentConfigBuilder", "addComponent error: \n" + e);
        }
    }

}
