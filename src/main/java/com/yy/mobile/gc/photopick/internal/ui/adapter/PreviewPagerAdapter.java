/*
 * Keeps its own copy of the items and builds one full-size ImageView per page, adding it to the
 * pager's container and removing it later. Because getItemPosition returns POSITION_NONE, every
 * page is dropped and rebuilt when notifyDataSetChanged runs. setItems does not call it, so the
 * caller must call it after replacing the list.
 */
package com.yy.mobile.gc.photopick.internal.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.yy.mobile.gc.photopick.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's pages: each item of the album shown whole, loaded by Glide from its media store
 * Uri.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final List<Item> mItems = new ArrayList<>();

    public void setItems(List<Item> items) {
        mItems.clear();
        // The items are copied, so later changes to the caller's list do not reach the pager.
        mItems.addAll(items);
    }

    public Item getMediaItem(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(page).load(mItems.get(position).getContentUri()).into(page);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the view itself, since instantiateItem returns the ImageView.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt when the album's items change.
        return POSITION_NONE;
    }
}
