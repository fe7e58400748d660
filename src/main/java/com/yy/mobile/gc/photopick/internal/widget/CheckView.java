package com.yy.mobile.gc.photopick.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.yy.mobile.gc.photopick.R;
import com.yy.mobile.gc.photopick.internal.model.SelectedItemCollection;

/**
 * The preview's check mark: a filled circle with the item's number (countable picks) or a tick
 * when checked, an empty ring when not.
 */
public class CheckView extends AppCompatTextView {

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        show(checked, "\u2713");
    }

    /** A number of SelectedItemCollection.UNCHECKED shows the ring. */
    public void setCheckedNum(int checkedNum) {
        show(checkedNum != SelectedItemCollection.UNCHECKED, String.valueOf(checkedNum));
    }

    private void show(boolean checked, String mark) {
        setSelected(checked);
        setText(checked ? mark : "");
        setBackgroundResource(checked ? R.drawable.photopick_check_on : R.drawable.photopick_check_off);
    }
}
