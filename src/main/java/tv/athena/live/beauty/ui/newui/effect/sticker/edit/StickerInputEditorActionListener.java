/*
 * Forwards every editor action of a TextView to StickerInputDialogFragment.handleEditorAction and
 * returns its result as the consumed flag. It holds no state, so one instance can serve any field.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 输入框动作监听包装类：
 *
 * 把编辑器动作转发给StickerInputDialogFragment处理。
 */
public final class StickerInputEditorActionListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return StickerInputDialogFragment.handleEditorAction(v, actionId, event);
    }
}
