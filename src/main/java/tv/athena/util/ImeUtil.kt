package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 针对输入法需要的一些辅助函数。
 */
@Deprecated("Old stuff", ReplaceWith("tv.athena.util.common.KeyboardUtils"))
object ImeUtil {
    /**
     * 隐藏键盘
     * @param activity activity
     */
    @Deprecated("Old stuff", ReplaceWith("tv.athena.util.common.KeyboardUtils.hideSoftInput()"))
    @JvmStatic
    fun hideSoftInput(activity: Activity) {

        // currentFocus is null when no view in the window has focus; then there is no window token
        // to hide from, so nothing is done.
        val currentFocus = activity.currentFocus
        if (currentFocus != null) {
            hideSoftInputFromWindow(activity, currentFocus)
        }
    }

    /**
     * 隐藏软键盘
     * @param context Context
     * @param v view
     */
    @Deprecated("Old stuff", ReplaceWith("tv.athena.util.common.KeyboardUtils.hideSoftInput()"))
    @JvmStatic
    fun hideSoftInputFromWindow(context: Context?, v: View?) {
        // A null context or view is a silent no-op, so callers may pass references that are
        // already gone.
        if (context == null || v == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A view that is not attached to a window has a null token; flag 0 puts no condition on
        // hiding.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 显示软键盘
     * @param activity activity
     * @param view 所要获取焦点的view,如果传null则直接获取windows焦点
     */
    @Deprecated("Old stuff", ReplaceWith("tv.athena.util.common.KeyboardUtils.showSoftInput()"))
    @JvmStatic
    fun showSoftInput(activity: Activity, view: View?) {
        // An explicit view wins, then the focused view of the activity; with neither, the keyboard
        // is not shown.
        val v = view ?: activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
    }

    /**
     * 显示软键盘
     * @param activity 传递activity
     * @param view 要获取焦点的view,如果传null则直接获取windows焦点
     * @param flag 0或者InputMethodManager.SHOW_FORCED
     */
    @Deprecated("Old stuff", ReplaceWith("tv.athena.util.common.KeyboardUtils.showSoftInput()"))
    @JvmStatic
    fun showSoftInputWithFlag(activity: Activity, view: View?, flag: Int) {
        val v = view ?: activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, flag)
    }

    /**
     *  针对需要延迟显示软键盘的case，用此方法
     *  @param activity 所要在上边显示键盘的activity实例
     *  @param view 所要获取焦点的view
     *  @param time  延迟时间
     */
    @Deprecated("请在使用的地方使用协程delay调用tv.athena.util.common.KeyboardUtils.showSoftInput()")
    @JvmStatic
    fun showSoftInputDelayed(activity: Activity, view: View, time: Long) {
        // Runs on the main thread after time ms; view is non-null here, so the focus fallback in
        // showSoftInput is never used.
        CoroutinesTask { showSoftInput(activity, view) }.withWorkContext(CoroutinesTask.defaultContext).runDelay(time)
    }
}
