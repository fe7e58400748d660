/*
 * Routes a click to one of nine static handlers, chosen by the integer kind, and passes along the
 * two objects stored at construction plus the clicked view. Each branch casts target and argument
 * to the types its handler expects. A wrong pairing is not caught at construction; it throws
 * ClassCastException only when the view is clicked. Kinds 0 through 7 each map to one handler, and
 * every other value, including negatives, falls through to the sticker text color handler.
 */
package com.dorlania.rtc

import android.view.View
import androidx.fragment.app.Fragment
import com.dorlania.rtc.view.CallInvitingView
import com.duowan.companion.webview.fragment.CustomJsInterface
import com.duowan.companion.webview.method.ui.data.RightWebTitle
import com.facebook.react.uimanager.ThemedReactContext
import com.yy.luoxi.framework.app.wrapFragmentClickListener
import com.yy.mobile.reactnative.ui.hideFromContainer
import com.yy.mobile.reactnativeyyui.nativepress.NativePressView
import com.yy.mobile.reactnativeyyui.nativepress.NativePressViewManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustListAdapter
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItem
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentAdjustListAdapter
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColorAdapter

class RoutedClickListener(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : View.OnClickListener {
    /**
     * onClick is written as a when expression, so whatever the chosen handler returns is what
     * onClick returns. Every branch must therefore return Unit to satisfy the View.OnClickListener
     * override.
     */
    override fun onClick(v: View) = when (kind) {
        // Example: kind 0 needs a CallInvitingView as target and the owning RtcVideoActivity as
        // argument. Swapping the two throws on click.
        0 -> RtcVideoActivity.onInvitingViewClick(target as CallInvitingView, argument as RtcVideoActivity, v)
        1 -> CustomJsInterface.onRightTitleClick(target as RightWebTitle, argument as IApiModule.IJSCallback, v)
        2 -> hideFromContainer(target as View, argument as View.OnClickListener, v)
        3 -> wrapFragmentClickListener(target as Fragment, argument as View.OnClickListener, v)
        4 -> NativePressViewManager.dispatchClick(
            target as ThemedReactContext,
            argument as NativePressView,
            v,
        )
        5 -> FaceAdjustListAdapter.onItemClick(
            target as FaceAdjustListAdapter,
            argument as IFaceItem,
            v,
        )
        // The BooleanRef target is a shared mutable flag. Every click routed here reads and writes
        // the same boolean instance.
        6 -> IntelligentShapeCalculateFragment.onCalculateViewClick(
            target as Ref.BooleanRef,
            argument as IntelligentShapeCalculateFragment,
            v,
        )
        7 -> IntelligentAdjustListAdapter.handleItemClick(
            target as IntelligentAdjustListAdapter,
            argument as IFaceItem,
            v,
        )
        else -> StickerTextColorAdapter.onItemClick(
            target as StickerTextColorAdapter,
            argument as StickerTextColorAdapter.Item,
            v,
        )
    }
}
