package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout v1's refresh listener (com.scwang.smartrefresh, not served): called when the
 * user pulls the layout down far enough.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
