/*
 * Routes a view click to BaseAdapter's static dispatch methods with the holder and adapter
 * captured at construction: kind 0 sends it as an item click, and every other kind as an
 * item-child click.
 */
package com.yy.mobile.framework.ui.adapter;

import android.view.View;

public final class ItemClickForwarder implements View.OnClickListener {

    public final int kind;
    public final BaseViewHolder holder;
    public final BaseAdapter adapter;

    public ItemClickForwarder(BaseViewHolder holder, BaseAdapter adapter, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 0:
                BaseAdapter.dispatchItemClick(holder, adapter, v);
                break;
            default:
                BaseAdapter.dispatchItemChildClick(holder, adapter, v);
        }
    }
}
