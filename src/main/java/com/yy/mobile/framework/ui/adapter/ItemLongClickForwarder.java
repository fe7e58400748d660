/*
 * Routes a long click to one of three static handlers chosen by kind, and returns that handler's
 * result as this listener's result.
 */
package com.yy.mobile.framework.ui.adapter;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.yy.mobile.reactnativeyyui.nativepress.NativePressView;
import com.yy.mobile.reactnativeyyui.nativepress.NativePressViewManager;

public final class ItemLongClickForwarder implements View.OnLongClickListener {

    public final int kind;
    public final Object first;
    public final Object second;

    public ItemLongClickForwarder(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // The Object fields are cast by kind: for 0 and 1 they must be a BaseViewHolder and a
        // BaseAdapter, and for any other kind a ReactContext and a NativePressView, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0:
                return BaseAdapter.dispatchItemLongClick((BaseViewHolder) first, (BaseAdapter) second, v);
            case 1:
                return BaseAdapter.dispatchItemChildLongClick((BaseViewHolder) first, (BaseAdapter) second, v);
            default:
                return NativePressViewManager.onLongPress((ReactContext) first, (NativePressView) second, v);
        }
    }
}
