/*
 * Implements React Native's JSExceptionHandler by pairing a target object with an integer selector
 * and routing each JS exception to a static handler picked by that selector. Selectors 0 and 1 go
 * to the PreloadReactInstance handlers, and anything else goes to the IReactNativeView fallback
 * handler.
 */
package com.yy.mobile.reactnative.manager.preload;

import com.facebook.react.bridge.JSExceptionHandler;
import com.yy.mobile.reactnative.ui.IReactNativeView;

public final class PreloadExceptionHandler implements JSExceptionHandler {
    public final int classId;
    /**
     * Cast to PreloadReactInstance for selectors 0 and 1 and to IReactNativeView otherwise, so its
     * runtime type must match the selector.
     */
    public final Object target;

    public PreloadExceptionHandler(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    // classId selects which handler receives the exception
    @Override
    public final void handleException(Exception exc) {
        switch (this.classId) {
            case 0:
                PreloadReactInstance.createReactInstanceManager$lambda0((PreloadReactInstance) this.target, exc);
                return;
            case 1:
                PreloadReactInstance.createReactInstanceManager$lambda1((PreloadReactInstance) this.target, exc);
                return;
            default:
                IReactNativeView.DefaultImpls.handleUpdateReactPathFallback$lambda5((IReactNativeView) this.target, exc);
                return;
        }
    }
}
