package com.yy.mobile.framework.mvp;

/**
 * <li>功能描述：MvpView接口 此接口无具体方法，仅用于父类强制持有</li>
 */
public interface MvpView {
}
