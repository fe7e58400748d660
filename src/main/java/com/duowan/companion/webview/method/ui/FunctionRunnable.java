/*
 * Wraps a Kotlin Function0 as a Runnable and, when run, hands it to one of several static helpers
 * chosen by type, so one class can be posted for several unrelated callbacks. Types 0 to 4 each
 * map to a named helper. Every other value, for example 5 or -1, falls through to
 * IntelligentAdjustDialogFragment.invokeDelayedTip.
 */
package com.duowan.companion.webview.method.ui;

import com.yy.mobile.animationplayer.commom.impl.YYEvaPlayerImpl$play$2$1;

import kotlin.jvm.functions.Function0;

import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentAdjustDialogFragment;

public final class FunctionRunnable implements Runnable {
    public final int type;
    public final Function0 function;

    public FunctionRunnable(int type, Function0 function) {
        this.type = type;
        this.function = function;
    }

    @Override
    public final void run() {
        // type is final, so a given instance runs the same helper every time it is posted.
        switch (this.type) {
            case 0:
                SaveLocalImage.runSaveImage(this.function);
                return;
            case 1:
                YYEvaPlayerImpl$play$2$1.runStopCallback(this.function);
                return;
            case 2:
                YYEvaPlayerImpl$play$2$1.runErrorCallback(this.function);
                return;
            case 3:
                YYEvaPlayerImpl$play$2$1.runStartCallback(this.function);
                return;
            case 4:
                BeautyEffectViewPageDialogFragment.runTipCallback(this.function);
                return;
            default:
                IntelligentAdjustDialogFragment.invokeDelayedTip(this.function);
                return;
        }
    }
}
