/*
 * Abstract clickable span that paints its text background in one of two colours: a caller toggles
 * setSelected, and on the next redraw updateDrawState uses selectedColor when selected and
 * normalColor otherwise.
 */
package com.yy.mobile.util.urlspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字片段，按选中状态切换背景颜色
 */
public abstract class TouchableSpan extends ClickableSpan {

    private boolean selected;
    /**
     * 选中颜色
     */
    private int selectedColor;
    /**
     * 正常颜色
     */
    private int normalColor;

    /**
     * @param selectedColor 选中背景颜色
     * @param normalColor   正常背景颜色
     */
    public TouchableSpan(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = selected ? selectedColor : normalColor;
    }
}
