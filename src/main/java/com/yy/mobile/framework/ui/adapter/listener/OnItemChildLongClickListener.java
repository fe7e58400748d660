/*
 * Callback for a long click on a child view of an adapter item at a position, returning a boolean.
 */
package com.yy.mobile.framework.ui.adapter.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.yy.mobile.framework.ui.adapter.BaseAdapter;

public interface OnItemChildLongClickListener {

    boolean onItemChildLongClick(@NonNull final BaseAdapter<?, ?> adapter, @NonNull final View view, int position);
}
