/*
 * Pages through every media item of the album passed in the intent, starting at the item the
 * caller tapped. onCreate quits with RESULT_CANCELED when the shared selection spec is disabled;
 * otherwise it starts the album query and sets the check view from the tapped item's selection
 * state. When the cursor arrives, onAlbumMediaLoad turns each row into an Item, hands the list to
 * the pager's adapter and, on the first non-empty load only, jumps to the tapped item. The
 * collection is started in onCreate and released in onDestroy.
 */
package com.yy.mobile.gc.photopick.internal.ui;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.yy.mobile.gc.photopick.internal.entity.Album;
import com.yy.mobile.gc.photopick.internal.entity.Item;
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec;
import com.yy.mobile.gc.photopick.internal.model.AlbumMediaCollection;
import com.yy.mobile.gc.photopick.internal.ui.adapter.PreviewPagerAdapter;

import java.util.ArrayList;

public class AlbumPreviewActivity extends BasePreviewActivity
        implements AlbumMediaCollection.AlbumMediaCallbacks {

    public static final String EXTRA_ALBUM = "extra_album";
    public static final String EXTRA_ITEM = "extra_item";

    private AlbumMediaCollection mCollection = new AlbumMediaCollection();
    private boolean mIsAlreadySetPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SelectionSpec.getInstance().enabled) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCollection.onCreate(this, this);
        Album album = getIntent().getParcelableExtra(EXTRA_ALBUM);
        mCollection.load(album);
        Item item = getIntent().getParcelableExtra(EXTRA_ITEM);
        // Countable mode shows the item's number in the selection order; otherwise only a checked
        // or unchecked mark is shown.
        if (mSpec.countable) {
            mCheckView.setCheckedNum(mCheckedStates.getCheckedNumber(item));
        } else {
            mCheckView.setChecked(mCheckedStates.isChecked(item));
        }
        updateCheckState(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCollection.onDestroy();
    }

    @Override
    public void onAlbumMediaReset() {
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        ArrayList<Item> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(Item.valueOf(cursor));
        }
        // An empty result leaves the adapter untouched and does not use up the one-time
        // positioning below.
        if (items.isEmpty()) {
            return;
        }
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) mPager.getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (!mIsAlreadySetPosition) {
            mIsAlreadySetPosition = true;
            Item selected = getIntent().getParcelableExtra(EXTRA_ITEM);
            // indexOf compares with equals, so this matches the parcelled intent item against the
            // Items built from cursor rows.
            int selectedIndex = items.indexOf(selected);
            mPager.setCurrentItem(selectedIndex, false);
            mPreviousPos = selectedIndex;
        }
    }
}
