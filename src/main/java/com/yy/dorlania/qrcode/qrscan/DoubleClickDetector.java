/*
 * Calls a listener when two clicks on one view land within 500 ms. The constructor makes the
 * detector that view's click listener.
 */
package com.yy.dorlania.qrcode.qrscan;

import android.view.View;

/**
 * 监听双击事件
 */

public class DoubleClickDetector implements View.OnClickListener {

    /**
     * Zero makes the first click's interval huge, so a first click never fires the listener.
     */
    private long lastClickTime = 0; //记录上次点击时间
    private OnDoubleClickListener listener; //双击事件监听接口

    /**
     * 构造函数
     *
     * @param view     视图对象
     * @param listener 监听事件
     */
    public DoubleClickDetector(View view, OnDoubleClickListener listener) {
        this.listener = listener;
        view.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        //计算点击时间间隔
        long currentClickTime = System.currentTimeMillis();
        long clickInterval = currentClickTime - lastClickTime;

        // Clicks at 1000 and 1300 ms differ by 300, so the listener fires. Resetting to 0 makes a
        // click at 1400 a new first click, so three quick clicks fire only once.
        if (clickInterval < 500) { //twice click
            if (null != listener) {
                listener.onDoubleClick();
            }
            lastClickTime = 0;
        } else { //first click
            lastClickTime = currentClickTime;
        }
    }

    /**
     * 双击事件监听接口
     */
    public interface OnDoubleClickListener {

        /**
         * 双击响应
         */
        void onDoubleClick();
    }
}
