/*
 * Click listener for BeautyEffectViewPageFragment that also carries a seek bar and a filter effect
 * captured at construction. The beauty-tab or filter-tab handler receives them together with the
 * clicked view, and the action code decides which of the two handlers runs.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty;

import android.view.View;

import tv.athena.live.beauty.component.common.widget.EffectSeekBar;
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect;

/**
 * 点击事件
 */
public final class BeautyEffectViewPageSeekBarClickListener implements View.OnClickListener {
    public final int action;

    public final BeautyEffectViewPageFragment fragment;

    /**
     * Effect handed to the tab handler on each click; this listener never changes it.
     */
    public final FilterEffect.StyleUpEffect.FilterUpEffect effect;
    
    /**
     * Seek bar bound to the listener when it is created, and passed along rather than looked up at
     * click time.
     */
    public final tv.athena.live.beauty.component.common.widget.EffectSeekBar seekBar;

    public BeautyEffectViewPageSeekBarClickListener(BeautyEffectViewPageFragment fragment, EffectSeekBar seekBar,
            FilterEffect.StyleUpEffect.FilterUpEffect effect, int action) {
        this.action = action;
        this.fragment = fragment;
        this.seekBar = seekBar;
        this.effect = effect;
    }
    
    @Override
    public final void onClick(View v) {
        // 0 selects the beauty tab handler; any other value selects the filter tab handler. Both
        // receive the same arguments.
        switch (action) {
            case 0:
                tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment.invokeBeautyTabClick(fragment, seekBar,
                        effect, v);
                break;
            default:
                tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment.invokeFilterTabClick(fragment, seekBar,
                        effect, v);
                break;
        }
    }
}
