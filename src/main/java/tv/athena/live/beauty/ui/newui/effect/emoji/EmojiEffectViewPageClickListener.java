/*
 * Adapts one View.OnClickListener type to several click handlers of
 * EmojiEffectViewPageDialogFragment. The constructor fixes a fragment and an action code, and each
 * click passes that fragment and the clicked view to the static handler that the code selects.
 * Both fields are final, so one instance always routes to the same handler.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji;

import android.view.View;

/**
 * 点击监听包装类：
 *
 * 根据action标志把点击事件转发给EmojiEffectViewPageDialogFragment中对应的处理方法。
 */
public final class EmojiEffectViewPageClickListener implements View.OnClickListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 所属Fragment
     */
    public final EmojiEffectViewPageDialogFragment fragment;

    /**
     * 构造器
     * @param fragment 所属对象
     * @param action action标志
     */
    public EmojiEffectViewPageClickListener(EmojiEffectViewPageDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * 根据action标志转发点击事件
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Codes 0, 1 and 2 pick the close, level-locked and first-action handlers. Every other
        // value, negatives included, falls to the time-limit layout handler.
        switch (action) {
            case 0:
                EmojiEffectViewPageDialogFragment.onCloseClick(fragment, v);
                break;
            case 1:
                EmojiEffectViewPageDialogFragment.onLevelLockedClick(fragment, v);
                break;
            case 2:
                EmojiEffectViewPageDialogFragment.onFirstActionClick(fragment, v);
                break;
            default:
                EmojiEffectViewPageDialogFragment.onTimeLimitLayoutClick(fragment, v);
                break;
        }
    }
}
