/*
 * Callback pair that is notified when a given view is shown or hidden.
 */
package tv.athena.revenue.payui.controller;

import android.view.View;

/**
 * 监听view显示或隐藏接口
 */
public interface IFunTestListener {
    void onViewShown(View view);

    void onViewHidden(View view);
}
