/*
 * Raw Comparator that casts both arguments to ComponentInfo and orders them by descending init
 * priority.
 */
package tv.athena.live.base.manager;

import java.util.Comparator;

public final class ComponentInfoComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ComponentManager.compareComponentInfo((ComponentInfo) o1, (ComponentInfo) o2);
    }

}
