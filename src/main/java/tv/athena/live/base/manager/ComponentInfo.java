package tv.athena.live.base.manager;

import androidx.collection.ArrayMap;

import tv.athena.live.base.arch.IComponent;
import tv.athena.live.base.arch.IComponentApi;

/**
 * One component to create: its api class, its init parameters, and the component once built.
 */
public class ComponentInfo {
    public Class<? extends IComponentApi> apiClass;
    public ArrayMap<String, Integer> initParams;
    public IComponent component;

    @Override
    public String toString() {
        return "ComponentInfo{" + apiClass + ", " + initParams + ", " + component + '}';
    }
}
