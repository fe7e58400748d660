package tv.athena.live.base.manager;

import java.util.List;

import tv.athena.live.base.arch.IComponentApi;

/**
 * The components a room or page wants, by api class.
 */
public interface IComponentConfig {
    List<Class<? extends IComponentApi>> getComponents();
}
