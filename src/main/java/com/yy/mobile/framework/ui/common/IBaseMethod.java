package com.yy.mobile.framework.ui.common;

/**
 * Declares init, start and stop hooks for an implementing class.
 */
public interface IBaseMethod {
    public void init();

    public void start();

    public void stop();
}
