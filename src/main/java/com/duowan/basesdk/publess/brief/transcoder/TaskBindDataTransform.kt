/*
 * Turns a task that may not have data yet into a value source. Each accessor runs the task once
 * and, if it already yields a value, returns that value at once. Otherwise it registers a change
 * callback through the injected binder and reruns the task on each change until a value appears.
 * The binder returns a bind and unbind pair; every waiting path calls bind itself and unbinds on
 * success and on cancellation or disposal. The suspend accessors use cancellable coroutines, while
 * the Rx accessors send changes through a DataChangeSingleOnSubscribe that holds the subscriber's
 * emitter.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefException
import com.duowan.basesdk.publess.brief.BriefObject
import com.yy.mobile.util.Log
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The task is called again on each check and on each change, so it should return the current data
 * every time it runs.
 */
class TaskBindDataTransform<T>(
    bindDataChangeListener: ((before: BriefObject, after: BriefObject) -> Unit) -> Pair<() -> Unit, () -> Unit>,
    private val task: () -> BriefElement<T>?
) : TaskTransform<T>(task) {

    /**
     * Takes the change callback and returns a (bind, unbind) pair; the callers here invoke bind
     * themselves once cleanup is wired.
     */
    private val bindListener: ((before: BriefObject, after: BriefObject) -> Unit) -> Pair<() -> Unit, () -> Unit>
            = bindDataChangeListener

    /**
     * Resumes with the converted value, which is null when convertTo yields null, instead of
     * failing as toSingle does.
     */
    override suspend fun <TYPE> readAs(clazz: Class<TYPE>): TYPE? {
        val elementTransform = ElementTransformImpl(task())
        if (elementTransform.getValue() != null) {
            return suspendCancellableCoroutine { continuation ->
                continuation.resume(elementTransform.convertTo(clazz))
            }
        } else {
            return suspendCancellableCoroutine { continuation ->
                lateinit var release: () -> Unit
                val (bind, unBind) = bindListener { _, _ ->
                    val changedTransform = ElementTransformImpl(task())
                    if (changedTransform.getValue() != null) {
                        if (continuation.context.isActive) {
                            release() // 已拿到数据，取消监听
                            continuation.resume(changedTransform.convertTo(clazz))
                        } else {
                            Log.warn("TaskBindDataTransform", "泄露了？") // 因为这里在绑定监听的同时做了数据获取的cancel判断，这里不应该执行到
                            continuation.cancel()
                        }
                    }
                }
                release = unBind
                bind() // 执行绑定，监听数据新增事件
                // Registered after bind(), so cancelling the waiting coroutine removes the
                // listener.
                continuation.invokeOnCancellation {
                    unBind() // 取消监听
                }
            }
        }
    }

    /**
     * Unlike readAs, a null conversion fails the Single with BriefException("no result") instead
     * of emitting null, since an RxJava Single cannot carry null.
     */
    override fun <TYPE> toSingle(clazz: Class<TYPE>): Single<TYPE> {
        val elementTransform = ElementTransformImpl(task())
        return if (elementTransform.getValue() != null) {
            // The conversion runs at subscription, on the transform captured above; the task is
            // not rerun.
            Single.create<TYPE> { emitter ->
                val convertedValue = elementTransform.convertTo(clazz)
                if (convertedValue != null) {
                    emitter.onSuccess(convertedValue)
                } else {
                    emitter.onError(BriefException("no result"))
                }
            }
        } else {
            object : DataChangeSingleOnSubscribe<TYPE>() {
                override fun onEmit(e: SingleEmitter<TYPE>) {
                    val elTransform = ElementTransformImpl(task())
                    // While the task still has no value, nothing is emitted and the Single keeps
                    // waiting for the next change.
                    if (elTransform.getValue() != null) {
                        val convertedValue = elTransform.convertTo(clazz)
                        if (convertedValue != null) {
                            e.onSuccess(convertedValue)
                        } else {
                            e.onError(BriefException("no result"))
                        }
                    }
                }
            }.run {
                // The same object serves as the change listener and as the Single source, so a
                // change reaches the emitter that was stored at subscription.
                val (bind, unBind) = bindListener(this)
                Single.create(this)
                    .doOnDispose(unBind)
                    .doOnError(Consumer { unBind() })
                    .doOnSuccess(Consumer { unBind() })
                    .apply {
                        // bind() runs here at assembly, before any subscriber exists; changes that
                        // arrive before subscription find no emitter and are ignored.
                        bind()
                    }
            }
        }
    }

    /**
     * Implements both SingleOnSubscribe and the (before, after) callback type, so one instance can
     * be passed to bindListener and to Single.create.
     */
    abstract class DataChangeSingleOnSubscribe<T> : SingleOnSubscribe<T>, (BriefObject, BriefObject) -> Unit {

        /**
         * Null until subscribe runs; a later subscription overwrites it, so only the most recent
         * subscriber receives results.
         */
        private var emitter: SingleEmitter<T>? = null

        /**
         * 数据发生变化。
         */
        fun onChange(before: BriefObject, after: BriefObject) {
            val emitter = this.emitter
            emitter?.apply {
                onEmit(this)
            }
        }

        override fun invoke(before: BriefObject, after: BriefObject) {
            onChange(before, after)
        }

        override fun subscribe(e: SingleEmitter<T>) {
            this.emitter = e
        }

        abstract fun onEmit(e: SingleEmitter<T>)
    }

    /**
     * Uses the same waiting scheme as toSingle but emits the element transform itself without
     * converting it, so it has no "no result" error path.
     */
    override fun toElementSingle(): Single<ElementTransform<*>> {
        val elementTransform = ElementTransformImpl(task())
        return if (elementTransform.getValue() != null) {
            Single.just(elementTransform)
        } else {
            object : DataChangeSingleOnSubscribe<ElementTransform<*>>() {
                override fun onEmit(e: SingleEmitter<ElementTransform<*>>) {
                    val elTransform = ElementTransformImpl(task())
                    if (elTransform.getValue() != null) {
                        e.onSuccess(elTransform)
                    }
                }
            }.run {
                val (bind, unBind) = bindListener(this)
                Single.create(this)
                    .doOnDispose(unBind)
                    .doOnError(Consumer { unBind() })
                    .doOnSuccess(Consumer { unBind() })
                    .apply {
                        bind()
                    }
            }
        }
    }

    /**
     * Coroutine counterpart of toElementSingle; it follows the same steps as readAs: bind, release
     * once a value appears, and unbind on cancellation.
     */
    override suspend fun getElementTransform(): ElementTransform<*> {
        val elementTransform = ElementTransformImpl(task())
        if (elementTransform.getValue() != null) {
            return suspendCancellableCoroutine { continuation ->
                continuation.resume(elementTransform)
            }
        } else {
            return suspendCancellableCoroutine { continuation ->
                lateinit var release: () -> Unit
                val (bind, unBind) = bindListener { _, _ ->
                    val changedTransform = ElementTransformImpl(task())
                    if (changedTransform.getValue() != null) {
                        if (continuation.context.isActive) {
                            release() // 已拿到数据，取消监听
                            continuation.resume(changedTransform)
                        } else {
                            Log.warn("TaskBindDataTransform", "泄露了？") // 因为这里在绑定监听的同时做了数据获取的cancel判断，这里不应该执行到
                            continuation.cancel()
                        }
                    }
                }
                release = unBind
                bind() // 执行绑定，监听数据新增事件
                continuation.invokeOnCancellation {
                    unBind() // 取消监听
                }
            }
        }
    }

}
