/*
 * Mutable holder for one window's immersion settings, each with a default: colors, alphas, bar
 * visibility, related views and keyboard handling. Builder writes a few of these fields into a
 * single instance and hands out that same instance, and clone makes a shallow copy.
 */
package com.yy.mobile.framework.immersion;

import android.database.ContentObserver;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

import java.util.HashMap;
import java.util.Map;

public class BarParams implements Cloneable{
    /**状态栏颜色*/
    public @ColorInt
    int statusBarColor = Color.TRANSPARENT;
    /**导航栏颜色*/
    public @ColorInt int navigationBarColor = Color.BLACK;
    /**状态栏透明度*/
    public @FloatRange(from = 0, to = 1.0)
    float statusBarAlpha = 0.0f;
    /**导航栏透明度*/
    @FloatRange(from = 0, to = 1.0)
    float navigationBarAlpha = 0.0f;
    /**是否全屏,默认为false*/
    public boolean fullScreen = false;
    /**设置有无View偏移*/
    public boolean fitsWindows = false;
    /**是否隐藏状态栏或者导航栏或者全部,默认不隐藏*/
    public BarHide hideBarMode = BarHide.FLAG_SHOW_BAR;
    /**设置顶部状态栏字体颜色深色或者亮色*/
    public boolean darkFont = false;

    /**状态栏View*/
    public View statusBarView;
    /**导航栏View*/
    public View navigationBarView;
    /**自定义title*/
    public View titleBarView;
    @ColorInt
    public int titleBarColor;
    public View bottomView;
    /**状态栏paddingTop*/
    public int statusBarPaddingTop;
    public int navigationBarPaddingBottom;
    /**contentView*/
    public View contentView;

    /**是否可以修改状态栏字体颜色*/
    public boolean barEnabled = true;
    public ContentObserver contentObserver;
    public @ColorInt
    int statusBarColorDefault = Color.BLACK;

    public @ColorInt
    int navigationBarColorDefault = Color.BLACK;

    /**
     * Holds references to the views used as keys, and clones share this same map.
     */
    public Map<View, Map<Integer, Integer>> viewColorMap = new HashMap<>();

    public @FloatRange(from = 0, to = 1.0)
    float contentAlpha = 0.0f;
    public boolean keyboardMode = false;
    public @ColorInt int contentColor = Color.TRANSPARENT;
    /**软键盘颜色*/
    public @ColorInt int keyboardColor = Color.BLACK;
    /**软键盘透明度*/
    public @FloatRange(from = 0, to = 1.0)
    float keyboardPatchAlpha = 0.0f;
    /**输入法相关*/
    public KeyboardPatch keyboardPatch;
    public OnKeyboardListener keyboardListener;
    /**
     * Captures navigationBarColor's value at construction, which is BLACK because that field is
     * initialized first; later changes to navigationBarColor do not update it.
     */
    public int navigationBarInitColor = navigationBarColor;
    public boolean fitsToolbar = false;
    public boolean notchEnabled = false;

    public boolean transparentNavigation = false;
    /**用于手动调整键盘高度*/
    public int keyboardMaxHeight = 18;


    public boolean navigationBarTranslucent = true;
    public boolean statusBarTranslucent = true;
    @Deprecated
    public boolean legacyDarkMode = false;

    public boolean keyboardAdjust = false;

    /**
     * super.clone copies fields shallowly, so the views, color map, observer, listener and
     * keyboard patch are shared with the original. Because the class implements Cloneable, the
     * catch is not expected to run; null is returned only if it does.
     */
    @Override
    public BarParams clone () {
        try {
            return (BarParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class Builder{
        /**
         * Each Builder owns one instance, and every setter mutates it and returns the builder for
         * chaining.
         */
        private BarParams params = new BarParams();

        /**
         * Returns the live instance rather than a copy, so setters called afterwards still change
         * it.
         */
        public BarParams getParams (){
            return params;
        }

        /**设置是否隐藏状态栏或者导航栏或者全部*/
        public Builder setHideBar(BarHide hideBar) {
            params.hideBarMode = hideBar;
            return this;
        }

        /**设置顶部状态栏字体颜色深色或者亮色*/
        public Builder setDarkFont(boolean dark) {
            params.darkFont = dark;
            return this;
        }

        /**是否全屏,默认为false*/
        public Builder setFullScreen(boolean fullScreen) {
            params.fullScreen = fullScreen;
            return this;
        }
        /**设置导航栏透明度*/
        public Builder setNavigationBarAlpha(@FloatRange(from = 0, to = 1.0) float alpha) {
            // navigationBarAlpha has no public modifier, so outside this package this setter is
            // the only way to set it. Values are not range-checked; @FloatRange is only a lint
            // hint.
            params.navigationBarAlpha = alpha;
            return this;
        }

        /**设置导航栏颜色*/
        public Builder setNavigationBarColor(@ColorInt int color) {
            params.navigationBarColor = color;
            return this;
        }

        /**设置状态栏透明度*/
        public Builder setStatusBarAlpha(@FloatRange(from = 0, to = 1.0) float alpha) {
            params.statusBarAlpha = alpha;
            return this;
        }

        /**设置状态栏颜色*/
        public Builder setStatusBarColor(@ColorInt int color) {
            this.params.statusBarColor = color;
            return this;
        }

    }
}
