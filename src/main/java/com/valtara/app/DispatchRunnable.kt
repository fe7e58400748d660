/*
 * Packs a target and up to three arguments into one Runnable, so that several unrelated static
 * calls can be passed to threads or handlers as the same class. A constructor stores an integer
 * tag plus the target, payload and two extra values. Later, run casts those fields back and passes
 * them to the call the tag selects. Nothing checks that the tag and the argument types match until
 * run, so a mismatch appears only as a cast failure on the executing thread.
 */
package com.valtara.app

import android.app.Activity
import android.os.ConditionVariable
import com.yy.mobile.gc.upgrade.CheckUpdateListener
import com.yy.mobile.gc.upgrade.DefaultUpgradeStrategy
import com.yy.mobile.reactnative.rnbridge.viewmonitor.ViewMonitorModule
import com.yy.pushsvc.base.PushTaskCondition
import com.yy.pushsvc.base.PushThreadPool
import java.io.Serializable
import java.util.concurrent.Callable
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImpl
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2
import tv.athena.live.videoeffect.api.render.TextStickerRenderImpl

// Shared Runnable whose `type` selects which captured call to perform.
class DispatchRunnable : Runnable {

    @JvmField
    val type: Int

    @JvmField
    val target: Any?

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val payload: Serializable?

    constructor(
        target: PushThreadPool?,
        first: Callable<*>?,
        second: PushTaskCondition?,
        payload: String?
    ) {
        // Fixed at 4 so that run sends these typed arguments to PushThreadPool.runScheduledTask.
        this.type = 4
        this.target = target
        this.first = first
        this.second = second
        this.payload = payload
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun run() {
        // Each cast throws ClassCastException on a wrong type, and casting a null field to a
        // non-null type also throws.
        when (type) {
            0 -> BActivityThread.runWithCondition(
                target as BActivityThread,
                payload as String,
                first as String,
                second as ConditionVariable
            )

            1 -> DefaultUpgradeStrategy.checkForceUpgradeWithHdid(
                target as DefaultUpgradeStrategy,
                first as Activity,
                second as CheckUpdateListener,
                payload as String
            )

            2 -> DefaultUpgradeStrategy.checkNewVersionWithHdid(
                target as DefaultUpgradeStrategy,
                first as Activity,
                second as Function2<Boolean, String, Unit>,
                payload as String
            )

            // Unlike the other branches, target is the Activity itself, and first is a mutable
            // reference the callee can write through.
            3 -> ViewMonitorModule.findTargetViewInActivity(
                target as Activity,
                payload as String,
                first as Ref.ObjectRef<String>,
                second as Function1<*, Unit>
            )

            4 -> PushThreadPool.runScheduledTask(
                target as PushThreadPool,
                first as Callable<Any?>,
                second as PushTaskCondition,
                payload as String
            )

            // payload, first and second must all be String arrays; a Java array is Serializable,
            // so it fits in payload.
            5 -> MultiTextStickerRenderImpl.applyMultiTextStickerPending(
                target as MultiTextStickerRenderImpl,
                payload as Array<String>,
                first as Array<String>,
                second as Array<String>
            )

            6 -> MultiTextStickerRenderImplV2.applyMultiTextStickerPending(
                target as MultiTextStickerRenderImplV2,
                payload as Array<String>,
                first as Array<String>,
                second as Array<String>
            )

            else -> TextStickerRenderImpl.dispatchUpdateTextSticker(
                target as TextStickerRenderImpl,
                payload as String,
                first as String,
                second as String
            )
        }
    }

    /**
     * In this general form payload comes second, but in the typed constructor it comes last, so
     * callers must watch the argument order as well as the tag; for example, type 7, or any value
     * above 6 or below 0, runs the TextStickerRenderImpl branch.
     */
    constructor(
        target: Any?,
        payload: Serializable?,
        first: Any?,
        second: Any?,
        type: Int
    ) {
        this.type = type
        this.target = target
        this.payload = payload
        this.first = first
        this.second = second
    }
}
