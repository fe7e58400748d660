/*
 * Callback for a click on a child view of an adapter item, given the item's position.
 */
package com.yy.mobile.framework.ui.adapter.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.yy.mobile.framework.ui.adapter.BaseAdapter;

public interface OnItemChildClickListener {

    void onItemChildClick(@NonNull final BaseAdapter<?, ?> adapter, @NonNull final View view, int position);
}
