/*
 * Marks how a beauty-data check should run. OnlyCheck carries nothing, while
 * CheckAndShowSdkTipDialog carries the FragmentManager used for a tip dialog.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.fragment.app.FragmentManager

interface BeautyDataCheckType {
    class OnlyCheck : BeautyDataCheckType {
        override fun toString(): String {
            return "OnlyCheck"
        }
    }

    @Deprecated("use ILiveBeautyService#checkBeautyReadyState")
    class CheckAndShowSdkTipDialog(val fragmentManager: FragmentManager) : BeautyDataCheckType {
        override fun toString(): String {
            return "CheckAndShowSdkTipDialog"
        }
    }
}
