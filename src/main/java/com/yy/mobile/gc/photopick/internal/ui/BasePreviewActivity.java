/*
 * Shows media in a pager and keeps its own set of checked items, which drives the check view and
 * the done button. A tap goes through toggleCurrent, which keeps to the limit from maxSelectable;
 * each toggle and page change refreshes the check view and the button for the item on screen.
 * apply packs the checked items, in the order they were checked, into the result intent. The
 * adapter is created here with no items.
 */
package com.yy.mobile.gc.photopick.internal.ui;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.yy.luoxi.framework.app.BaseActivity;
import com.yy.mobile.gc.photopick.R;
import com.yy.mobile.gc.photopick.internal.entity.Item;
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec;
import com.yy.mobile.gc.photopick.internal.model.SelectedItemCollection;
import com.yy.mobile.gc.photopick.internal.ui.adapter.PreviewPagerAdapter;
import com.yy.mobile.gc.photopick.internal.widget.CheckView;

import java.util.List;

/**
 * Pages through media items with a check mark for the one shown. "Done" hands the checked items
 * back as the result (the first as its data, all of them as its clip data); back cancels.
 */
public class BasePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    protected final SelectedItemCollection mCheckedStates = new SelectedItemCollection();
    protected SelectionSpec mSpec;
    protected ViewPager mPager;
    protected CheckView mCheckView;
    protected TextView mButtonApply;
    protected int mPreviousPos = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for the views to use it; 0 keeps the
        // activity's own theme.
        mSpec = SelectionSpec.getInstance();
        if (mSpec.getThemeId() != 0) {
            setTheme(mSpec.getThemeId());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        setRequestedOrientation(mSpec.getOrientation());

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new PreviewPagerAdapter());
        mPager.addOnPageChangeListener(this);
        mCheckView = findViewById(R.id.check_view);
        mCheckView.setOnClickListener(v -> toggleCurrent());
        mButtonApply = findViewById(R.id.button_apply);
        mButtonApply.setOnClickListener(v -> apply());
        findViewById(R.id.button_back).setOnClickListener(v -> finish());
    }

    /**
     * For example, maxSelectable 0 with 9 images and 1 video allows 10, while maxSelectable 3
     * allows 3 whatever the other caps are.
     */
    private int maxSelectable() {
        return mSpec.getMaxSelectable() > 0 ? mSpec.getMaxSelectable()
                : mSpec.getMaxImageSelectable() + mSpec.getMaxVideoSelectable();
    }

    private void toggleCurrent() {
        // getMediaItem gives null for a position outside the adapter's list, for example while the
        // list is empty, and the tap then does nothing.
        Item item = ((PreviewPagerAdapter) mPager.getAdapter()).getMediaItem(mPager.getCurrentItem());
        if (item == null) {
            return;
        }
        if (mCheckedStates.isChecked(item)) {
            mCheckedStates.remove(item);
        } else if (mCheckedStates.count() < maxSelectable()) {
            mCheckedStates.add(item);
        }
        showCheck(item);
        updateCheckState(item);
    }

    private void showCheck(Item item) {
        // An unchecked item gets UNCHECKED as its number in this mode.
        if (mSpec.countable) {
            mCheckView.setCheckedNum(mCheckedStates.getCheckedNumber(item));
        } else {
            mCheckView.setChecked(mCheckedStates.isChecked(item));
        }
    }

    /**
     * The done button counts the checked items; once the pick is full only a checked item can be
     * unchecked.
     */
    protected void updateCheckState(Item item) {
        int count = mCheckedStates.count();
        mButtonApply.setEnabled(count > 0);
        mButtonApply.setText(count > 0 ? getString(R.string.photopick_apply_count, count)
                : getString(R.string.photopick_apply));
        mCheckView.setEnabled(mCheckedStates.isChecked(item) || count < maxSelectable());
    }

    private void apply() {
        List<Item> items = mCheckedStates.asList();
        if (items.isEmpty()) {
            return;
        }
        // The first item's Uri is both the data and the first clip entry.
        // YYImageEngine.getSelectedPaths reads the clip data first, so it gets every item once,
        // while a reader of getData alone gets only the first.
        ClipData clip = ClipData.newRawUri(null, items.get(0).getContentUri());
        for (int i = 1; i < items.size(); i++) {
            clip.addItem(new ClipData.Item(items.get(i).getContentUri()));
        }
        Intent result = new Intent().setData(items.get(0).getContentUri());
        result.setClipData(clip);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onPageSelected(int position) {
        Item item = ((PreviewPagerAdapter) mPager.getAdapter()).getMediaItem(position);
        showCheck(item);
        updateCheckState(item);
        // Holds the last selected page; it stays -1 until a page is selected.
        mPreviousPos = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
