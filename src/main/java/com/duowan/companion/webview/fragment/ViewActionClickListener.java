/*
 * Stores a receiver, two extra arguments and an index, then on each click casts them and calls the
 * static handler the index picks, adding the clicked view as the last argument. The three objects
 * are typed only as Object, so their classes must match the index: a mismatch shows up as
 * ClassCastException at click time, not at construction.
 */
package com.duowan.companion.webview.fragment;

import android.view.View;

import com.duowan.companion.webview.method.ui.data.LeftWebTitle;
import com.yy.mobile.ui.widget.extend.RxViewExt;
import com.yy.mobile.util.ObjectTimeslotTool;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import kotlin.jvm.functions.Function1;

import tv.athena.live.beauty.ui.business.effect.data.StickerEffect;
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.StickerInputDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.MultiTextStickerChildViewParams;
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment;

/**
 * Click listener that forwards to one of several static handlers, chosen by the given index.
 */
public final class ViewActionClickListener implements View.OnClickListener {
    /**
     * Passed as the handler's first argument; the class it must have changes with the index.
     */
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;
    public final int which;

    public ViewActionClickListener(Object obj, Object obj2, Object obj3, int value) {
        this.which = value;
        this.receiver = obj;
        this.firstArg = obj2;
        this.secondArg = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // For example, which = 1 casts receiver to ObjectTimeslotTool, firstArg to Function1 and
        // secondArg to View; indexes from 3 up, and negatives, reach the sticker drag handler.
        switch (this.which) {
            case 0:
                CustomJsInterface.onLeftTitleClick((CustomJsInterface) this.receiver, (LeftWebTitle) this.firstArg, (IApiModule.IJSCallback) this.secondArg, view);
                return;
            case 1:
                RxViewExt.Companion.timeSlotClickAdapter((ObjectTimeslotTool) this.receiver, (Function1) this.firstArg, (View) this.secondArg, view);
                return;
            case 2:
                StickerInputDialogFragment.onTextStickerClick((StickerInputDialogFragment) this.receiver, (StickerEffect.TextSticker.CommonTextSticker) this.firstArg, (View) this.secondArg, view);
                return;
            default:
                StickerDragFakerFragment.onMultiTextChildClickBridge((StickerDragFakerFragment) this.receiver, (MultiTextStickerChildViewParams) this.firstArg, (StickerEffect.TextSticker.MultiTextSticker) this.secondArg, view);
                return;
        }
    }
}
