/*
 * Both functions hand out the same CommonDialogService object as ICommonDialogService.
 */
package tv.athena.live.beauty.ui.bridge

import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.ICommonDialogService

/** The panels' confirm dialogs. */
fun commonDialogService(): ICommonDialogService = CommonDialogService

fun getCommonDialogService(): ICommonDialogService = CommonDialogService
