/*
 * Reuses row views through holders kept in each view's tag: getView creates a holder only when no
 * recycled view is given, then binds the holder for every position. Subclasses supply creation,
 * binding and the count, item and id methods.
 */
package com.yy.mobile.framework.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yy.mobile.util.log.MLog;

public abstract class ViewHolderAdapter<T extends ViewHolderAdapter.ViewHolder> extends BaseAdapter {

    private static final String TAG = "ViewHolderAdapter";

    public static class ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            // The tag lets getView recover this holder from a recycled view.
            itemView.setTag(this);
        }

    }

    public abstract T createViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(T holder, int position);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        View ret = convertView;
        try {
            if (convertView == null) {
                // Creation gets the row's view type, so recycled views of a type must carry that
                // type's holder; the cast below is unchecked.
                T holder = createViewHolder(parent, getItemViewType(position));
                ret = holder.itemView;
                ret.setTag(holder);
            }
            T holder = (T)ret.getTag();
            bindViewHolder(holder, position);
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
        return ret;
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    @Override
    public abstract long getItemId(int position);
}
