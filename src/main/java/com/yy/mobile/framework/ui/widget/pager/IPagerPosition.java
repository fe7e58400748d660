package com.yy.mobile.framework.ui.widget.pager;

/**
 * A page of a pager: told its position, when it is selected or left, and when the pager's scroll
 * to it has ended.
 */
public interface IPagerPosition {

    void setPosition(int position);

    void onSelected(int position);

    void onUnSelected(int position);

    void onPageScrollComplete(int position);
}
