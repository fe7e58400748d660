/*
 * Handles clicks on effect list items for several adapters. Each listener stores a target, an
 * item, a position and a kind code. On click it casts the target and item to the types that the
 * kind selects and forwards them, with the clicked view, to that adapter's static handler.
 */
package com.valvatec.camera.uiproxy;

import android.view.View;

import kotlin.jvm.functions.Function2;

import tv.athena.live.beauty.component.beauty.api.BeautyEffectItem;
import tv.athena.live.beauty.ui.business.effect.data.EffectItem;
import tv.athena.live.beauty.ui.matting.model.MattingItem;
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter;
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectAdapter;
import tv.athena.live.beauty.ui.newui.effect.beauty.styleup.StyleUpEffectAdapter;
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiEffectListAdapter;
import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListAdapter;
import tv.athena.live.beauty.ui.newui.effect.sticker.list.StickerEffectListAdapter;

public final class EffectClickListener implements View.OnClickListener {
    /**
     * Selects both the handler and the cast types. Values 0 to 5 each have their own case, and any
     * other value goes to the sticker handler.
     */
    public final int kind;

    /**
     * For kind 0 this is a Kotlin Function2; for every other kind it is the adapter instance that
     * owns the item.
     */
    public final Object target;
    /**
     * A BeautyEffectItem for kind 0, a MattingItem for kind 1, and an EffectItem for all other
     * kinds.
     */
    public final Object item;
    public final int position;
    public EffectClickListener(Object target, int position, int kind, Object item){
        this.kind = kind;
        this.target = target;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // If the stored objects do not match the types for this kind, the cast throws
        // ClassCastException while the click is being handled.
        switch (kind) {
            case 0:
                CustomStyleUpHandler.wrapItemClick((Function2) target,
                        (BeautyEffectItem) item, position, view);
                break;
            case 1:
                MattingEffectListAdapter.onItemClick((MattingEffectListAdapter) target,
                        (MattingItem) item, position, view);
                break;
            case 2:
                FilterEffectAdapter.onItemClickBridge((FilterEffectAdapter) target,
                        (EffectItem) item, position, view);
                break;
            case 3:
                StyleUpEffectAdapter.onItemClick((StyleUpEffectAdapter) target,
                        (EffectItem) item, position, view);
                break;
            case 4:
                EmojiEffectListAdapter.handleItemClick((EmojiEffectListAdapter) target,
                        (EffectItem) item, position, view);
                break;
            case 5:
                GestureEffectListAdapter.onItemViewClick((GestureEffectListAdapter) target,
                        (EffectItem) item, position, view);
                break;
            default:
                StickerEffectListAdapter.onItemClick((StickerEffectListAdapter) target,
                        (EffectItem) item, position, view);
                break;
        }
    }
}
