/*
 * Runnable bound to an EffectBottomItemViewHolder. When run, it shows either the emoji merge tip
 * or the green matting tip for that holder.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom;

public final class EffectBottomItemRunnable implements Runnable {
    /**
     * 0 shows the emoji merge tip; any other value shows the green matting tip.
     */
    public final int action;
    public final EffectBottomItemViewHolder holder;

    public EffectBottomItemRunnable(EffectBottomItemViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }
    
    @Override
    public final void run() {
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.bottom.EffectBottomItemViewHolder.showEmojiMergeTipFor(holder);
                break;
            default:
                tv.athena.live.beauty.ui.newui.effect.bottom.EffectBottomItemViewHolder.showGreenMattingTipFor(holder);
                break;
        }
    }
}
