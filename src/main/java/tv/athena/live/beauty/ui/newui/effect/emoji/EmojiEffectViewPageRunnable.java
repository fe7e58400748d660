/*
 * Wraps a call into EmojiEffectViewPageDialogFragment as a Runnable, so it can be handed to
 * anything that accepts one. The fragment and index are captured at construction and passed on
 * when run executes.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji;

/**
 * Runnable包装类
 *
 * 根据action标志，把index转发给EmojiEffectViewPageDialogFragment中对应的方法：
 * 0是selectTabAndPageFromTab，其余是selectPage。
 */
public final class EmojiEffectViewPageRunnable implements Runnable {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 所属Fragment
     */
    public final EmojiEffectViewPageDialogFragment fragment;

    /**
     * 传递给目标方法的参数
     */
    public final int index;

    /**
     * 构造器
     * @param fragment 所属对象
     * @param index 传入的参数
     * @param action 方法类型标志
     */
    public EmojiEffectViewPageRunnable(EmojiEffectViewPageDialogFragment fragment, int index, int action) {
        this.action = action;
        this.fragment = fragment;
        this.index = index;
    }

    /**
     * 根据标志位转发run事件
     */
    @Override
    public void run() {
        // Only code 0 selects both the tab and the page. Any other code passes the same index to
        // selectPage alone, so an unexpected action still changes the page.
        switch (action) {
            case 0:
                EmojiEffectViewPageDialogFragment.selectTabAndPageFromTab(fragment, index);
                break;
            default:
                EmojiEffectViewPageDialogFragment.selectPage(fragment, index);
                break;
        }
    }
}
