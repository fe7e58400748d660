/*
 * Callback for a click on a whole adapter item, given the clicked view and the item's position.
 */
package com.yy.mobile.framework.ui.adapter.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.yy.mobile.framework.ui.adapter.BaseAdapter;

public interface OnItemClickListener {

    void onItemClick(@NonNull final BaseAdapter<?, ?> adapter, @NonNull final View view, int position);
}
