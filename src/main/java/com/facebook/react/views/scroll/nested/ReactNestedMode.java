package com.facebook.react.views.scroll.nested;

/**
 * Nested scroll behaviors
 */
public enum ReactNestedMode {
    /**
     * Deliver touch events to this scroll view, scroll itself, but do not deliver the rest
     * (overscroll, nested flings, etc.) to parent
     */
    SELF_ONLY,
    /**
     * Deliver touch events to this scroll view. Scroll itself. Deliver nested flings, touch scroll
     *  and overscroll to parent only after its own scroll is finished (at its edge).
     */
    SELF_FIRST,
    /**
     * Deliver touch events to parent view first. Deliver nested flings,
     * touch scroll and overscroll to parent first.
     */
    PARENT_FIRST,
    /**
     * Mixed model: instead of waiting for one scroll to be finished, forward touches and nested
     * scrolls to both parent and child concurrently.
     */
    PARALLEL,
    /**
     * Non-participant to nested scroll.
     */
    NONE;

    /**
     * Maps an integer to the constant at that position, so reordering the constants changes the
     * mapping. Out-of-range values give NONE.
     */
    public static ReactNestedMode get(int i) {
        ReactNestedMode [] defs = ReactNestedMode.values();
        if (i < 0 || i >= defs.length) {
            return NONE;
        }
        return defs[i];
    }
}
