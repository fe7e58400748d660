/*
 * Runs one of fourteen deferred calls, chosen by `opcode`, passing the three stored slots cast to
 * that call's parameter types. The creator packs the arguments into `first`, `second` and `third`
 * and sets the opcode. `run` then unpacks them in whatever order the target method expects.
 * Several targets receive `Ref` holders, so values the creator placed in them are read when the
 * runnable actually executes, not when it was built.
 */
package com.duowan.companion.webview.method.ui

import android.hardware.Camera
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import com.duowan.companion.webview.jsInterface.UiJsParam
import com.facebook.react.uimanager.ThemedReactContext
import com.valvatec.camera.CameraEffecter
import com.reactnativepagerview.NestedScrollableHost
import com.reactnativepagerview.PagerViewViewManager
import com.th3rdwave.safeareacontext.SafeAreaView
import com.yy.dorlania.preload.PreloadModule
import com.yy.mobile.framework.util.StoragePermissionUtil
import com.yy.mobile.util.javascript.ResultData

import io.reactivex.SingleEmitter

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref

import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragLayout
import tv.athena.live.beauty.ui.newui.utils.BeautyComponentTip
import tv.athena.live.beauty.ui.preview.FocusPreviewElementManager
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.IPerfData
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.render.MultiVideoEffectRenderImpl
import tv.athena.live.videoeffect.api.render.PlayerTextureRender
import tv.athena.live.videoeffect.api.render.VideoEffectRenderImpl
import tv.athena.live.videoeffect.engine.statistic.PerformanceHandler

/**
 * The slots are untyped and the pairing with `opcode` is checked only by the casts in `run`. A
 * wrong combination throws ClassCastException on whatever thread runs this.
 */
class DelegatingRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val opcode: Int
) : Runnable {
    override fun run() {
        // Slot order differs per target. For opcode 0 the owning object is `third`, while for
        // opcodes 1, 6, 10, 11 and 12 it is `first`, so each branch must keep the exact order its
        // callee declares.
        when (opcode) {
            0 -> HideWebLoadingUIMethods.runHideLoadingUI(first as UiJsParam, second as ResultData, third as HideWebLoadingUIMethods)
            1 -> CameraEffecter.dispatchOpenCamera(first as CameraEffecter, second as Ref.IntRef, third as Camera)
            2 -> PagerViewViewManager.b(first as ViewPager2, second as ThemedReactContext, third as NestedScrollableHost)
            // The lock, the flag holder and the condition are handed over together as they were
            // stored.
            3 -> SafeAreaView.D(first as ReentrantLock, second as Ref.BooleanRef, third as Condition)
            4 -> PreloadModule.fetchStrategyAndFinish(first as Ref.ObjectRef<*>, second as PreloadModule, third as SingleEmitter<*>)
            5 -> StoragePermissionUtil.requestPermissionIfAllowed(first as Ref.ObjectRef<*>, second as String, third as Ref.ObjectRef<*>)
            // Fully qualified because this `PagerViewViewManager` and `NestedScrollableHost` come
            // from the gallery package and differ from the imported ones used by opcode 2.
            6 -> com.yy.mobile.reactnativeyyui.gallery.PagerViewViewManager.attachScrollListener(
                first as com.yy.mobile.reactnativeyyui.gallery.PagerViewViewManager,
                second as ThemedReactContext,
                third as com.yy.mobile.reactnativeyyui.gallery.NestedScrollableHost
            )
            7 -> StickerDragFakerFragment.onFakeViewLaidOutBridge(first as StickerDragLayout, second as StickerEffect, third as StickerDragFakerFragment)
            8 -> BeautyComponentTip.showIntelligentShapeBubbleOnView(first as View, second as BeautyComponentTip, third as String)
            9 -> FocusPreviewElementManager.runDeferredCheck(first as FocusPreviewElementManager, second as ViewGroup, third as FragmentManager)
            10 -> MultiVideoEffectRenderImpl.applyRenderParams(first as MultiVideoEffectRenderImpl, second as String, third as RenderParams)
            11 -> PlayerTextureRender.invokeCreateEffect(first as PlayerTextureRender, second as EffectFile, third as OnEffectLoadCallback)
            // Any opcode outside 0–12, including negatives, falls through to the performance dump
            // below.
            12 -> VideoEffectRenderImpl.dispatchCreateEffect(first as VideoEffectRenderImpl, second as EffectFile, third as OnEffectLoadCallback)
            else -> PerformanceHandler.dispatchDumpInfo(first as PerformanceHandler, second as Ref.BooleanRef, third as IPerfData)
        }
    }
}
