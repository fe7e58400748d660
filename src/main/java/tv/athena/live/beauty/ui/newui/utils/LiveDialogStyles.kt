package tv.athena.live.beauty.ui.newui.utils

import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/*
 * The live panels' dialog styles under the names their callers use: the bottom panel of the portrait screen and
 * the side panel of the landscape one (see DialogUtils).
 */

fun DialogFragment.setAsLiveBottomDialogStyle(
    bottomDialogAnimationStyle: Int?,
    customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null
) = setBottomDialogWindow(bottomDialogAnimationStyle, customAttributes)

fun DialogFragment.setAsLiveLandscapeDialogStyle(
    landscapeDialogAnimationStyle: Int?,
    customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null
) = setLandscapeDialogWindow(landscapeDialogAnimationStyle, null, customAttributes)
