/*
 * A TitleBar preset with fixed left, center, right and bottom layouts, all hidden at first and
 * shown by the setter that fills each one. The center slot holds a text title and an image title,
 * and each title setter shows one and hides the other. Each constructor builds the layouts and
 * then applies the background, after TitleBar has already read its XML attributes.
 */
package com.yy.mobile.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.yy.mobile.framework.R;

/**
 * Titlebar
 */
public class SimpleTitleBar extends TitleBar {

    private TextView centerTitleView;

    private ImageView titleImageView;

    public SimpleTitleBar(Context context) {
        super(context);
        // Runs after TitleBar's constructor, so these layouts replace any given through XML
        // attributes.
        initLayouts();
        applyBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayouts();
        applyBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayouts();
        applyBackground();
    }

    private void initLayouts() {
        setLeftLayout(R.layout.simple_title_left);
        setCenterLayout(R.layout.simple_title_center);
        setRightLayout(R.layout.simple_title_right);
        setBottomLayout(R.layout.simple_title_bottom);

        // All four slots start hidden; each setter below makes its own slot visible.
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

         // Cached once; the title setters need both views to exist in simple_title_center.
         centerTitleView = centerView.findViewById(R.id.simple_title_text);
        titleImageView = centerView.findViewById(R.id.simple_title_image);
    }

    private void applyBackground() {
        // An id from the barBackground attribute or setBg is used; the attribute's absent value of
        // -1, or 0, selects the title_bar_bg color.
        if (this.backgroundRes > 0) {
            setBackgroundResource(backgroundRes);
        } else {
            setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        }
    }

    public void setLeftButton(@DrawableRes int id, OnClickListener listener) {
        leftView.setVisibility(View.VISIBLE);
        ((ImageView) leftView.findViewById(R.id.simple_title_left_icon)).setImageResource(id);
        // The listener goes on the whole left slot, not just the icon.
        leftView.setOnClickListener(listener);
    }

    public TextView getCenterTitleTextView() {
        return centerTitleView;
    }

    public void setLeftButtonVisible(@DrawableRes int id, boolean visible) {
        if (!visible) {
            leftView.setVisibility(View.GONE);
        } else {
            leftView.setVisibility(View.VISIBLE);
            ((ImageView) leftView.findViewById(R.id.simple_title_left_icon)).setImageResource(id);
        }
    }

    public void setRightButton(@DrawableRes int id, OnClickListener listener) {
        rightView.setVisibility(View.VISIBLE);
        View rightImageView = rightView.findViewById(R.id.simple_title_right_icon);
        // If the right layout has no ImageView with this id, only visibility and the listener
        // change.
        if (rightImageView != null && rightImageView instanceof ImageView) {
            ((ImageView) rightImageView).setImageResource(id);
        }
        rightView.setOnClickListener(listener);
    }

    public void setTitleWithColor(String title, int color) {
        // 17 is passed to setTextSize, which treats it as sp.
        setTitleWithColorAndSize(title, color, 17);
    }

    public void setTitleWithColorAndSize(String title, int color, int size) {
        centerView.setVisibility(View.VISIBLE);
        centerTitleView.setVisibility(View.VISIBLE);
        // Text and image titles are exclusive: showing text hides the image.
        titleImageView.setVisibility(View.GONE);
        centerTitleView.setTextColor(color);
        centerTitleView.setText(title);
        centerTitleView.setTextSize(size);
    }

    public TextView setTitleAndGetView(String title) {
        centerView.setVisibility(View.VISIBLE);
        centerTitleView.setVisibility(View.VISIBLE);
        titleImageView.setVisibility(View.GONE);
        // Resets the color to title_text, replacing any color set by setTitleWithColor.
        centerTitleView.setTextColor(getResources().getColor(R.color.title_text));
        centerTitleView.setText(title);
        return centerTitleView;
    }

    public void setBg(@DrawableRes int resId) {
        // Stored in TitleBar's shared backgroundRes so applyBackground reads the new value.
        this.backgroundRes = resId;
        applyBackground();
    }

    public void setBottomLineVisibility(boolean isVisible) {
        if (isVisible) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    public void setLeftBtn(@DrawableRes int id) {
        // Unlike setLeftButton, leaves the slot's click listener unchanged.
        leftView.setVisibility(View.VISIBLE);
        ((ImageView) leftView.findViewById(R.id.simple_title_left_icon)).setImageResource(id);
    }

    public void setRightBtn(@DrawableRes int id) {
        rightView.setVisibility(View.VISIBLE);
        View rightImageView = rightView.findViewById(R.id.simple_title_right_icon);
        if (rightImageView != null && rightImageView instanceof ImageView) {
            ((ImageView) rightImageView).setImageResource(id);
        }
    }

    public void setTitleImage(@DrawableRes int id) {
        centerView.setVisibility(View.VISIBLE);
        titleImageView.setVisibility(View.VISIBLE);
        // Hides the text title so only the image shows in the center.
        centerTitleView.setVisibility(View.GONE);
        titleImageView.setImageResource(id);
    }

    public void setTitlte(String title) {
        // Same steps as setTitleAndGetView, without returning the view.
        centerView.setVisibility(View.VISIBLE);
        centerTitleView.setVisibility(View.VISIBLE);
        titleImageView.setVisibility(View.GONE);
        centerTitleView.setTextColor(getResources().getColor(R.color.title_text));
        centerTitleView.setText(title);
    }
}
