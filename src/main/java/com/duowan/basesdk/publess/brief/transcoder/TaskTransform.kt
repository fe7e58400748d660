/*
 * Turns a deferred producer of a BriefElement into element, Rx and coroutine reads. The producer
 * runs on the first read of element, and later reads reuse its result. Typed reads go to the
 * element's convertTo and convertToList, primitive reads to PrimitiveTransform, and child lookup
 * to BriefObject. A missing element, or one of another kind, yields null or a wrapper of null.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefException
import com.duowan.basesdk.publess.brief.BriefObject
import io.reactivex.Single
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

open class TaskTransform<T>(
        private val task: () -> BriefElement<T>?
) : ElementTransform<T>, RxTransform, CoroutineTransform {

    /**
     * Lazy caches a null result, but when task throws nothing is cached and the next read calls
     * task again.
     */
    private val elementLazy = lazy { task() }

    override val element: BriefElement<T>?
        get() = elementLazy.value

    override fun getOrigin(): Any? = element?.getOrigin()

    /**
     * Single.create runs this body on each subscription, so task first runs at subscribe time and
     * a throw from it becomes onError.
     */
    override fun toElementSingle(): Single<ElementTransform<*>> {
        return Single.create<ElementTransform<*>> {
            it.onSuccess(ElementTransformImpl(element))
        }
    }

    /**
     * Single cannot emit null, so a missing or unconvertible result becomes a BriefException
     * instead.
     */
    override fun <TYPE> toSingle(clazz: Class<TYPE>): Single<TYPE> {
        return Single.create<TYPE> {
            val result = getTyped(clazz)
            if (result != null) {
                it.onSuccess(result)
            } else {
                it.onError(BriefException("no result"))
            }
        }
    }

    override suspend fun getElementTransform(): ElementTransform<*> {
        return suspendCancellableCoroutine<ElementTransform<*>> {
            it.resume(ElementTransformImpl(element))
        }
    }

    /**
     * Resumes immediately without suspending; unlike toSingle, a null result is returned rather
     * than raised.
     */
    override suspend fun <TYPE> readAs(clazz: Class<TYPE>): TYPE? {
        return suspendCancellableCoroutine<TYPE?> {
            it.resume(getTyped(clazz))
        }
    }

    override fun <TYPE> getTyped(clazz: Class<TYPE>): TYPE? {
        return element?.convertTo(clazz)
    }

    override fun <TYPE> getTypedList(clazz: Class<TYPE>): List<TYPE>? {
        return element?.convertToList(clazz)
    }

    fun getValue(): T? {
        return element?.value
    }

    override fun getChild(key: String): ElementTransform<*> {
        val element = (element as? BriefObject)?.get(key)
        return ElementTransformImpl(element)
    }

    override fun asInt(): Int? {
        return (element as? PrimitiveTransform)?.asInt()
    }

    override fun asLong(): Long? {
        return (element as? PrimitiveTransform)?.asLong()
    }

    override fun asDouble(): Double? {
        return (element as? PrimitiveTransform)?.asDouble()
    }

    override fun asFloat(): Float? {
        return (element as? PrimitiveTransform)?.asFloat()
    }

    override fun asBoolean(): Boolean? {
        return (element as? PrimitiveTransform)?.asBoolean()
    }

    override fun asString(): String? {
        return (element as? PrimitiveTransform)?.asString()
    }

}
