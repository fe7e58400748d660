/*
 * Contract for a loading dialog whose only operation is dismissal.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

interface ILoadingDialog {

    /**
     * 取消LoadingDialog
     */
    fun dismiss()
}
