package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout v1's RefreshLayout (com.scwang.smartrefresh, a jcenter-era library no registry
 * serves): the members the app calls.
 */
public interface RefreshLayout {
    /** Ends the running refresh after delayed milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Turns the pull-down refresh on or off. */
    RefreshLayout setEnableRefresh(boolean enabled);
}
