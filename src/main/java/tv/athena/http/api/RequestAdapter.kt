/*
 * Adapts a request into another return type; Factory picks an adapter from a return type and
 * annotations, returning null when unsupported.
 */
package tv.athena.http.api

import java.io.IOException
import java.lang.annotation.Annotation
import java.lang.reflect.Type

interface RequestAdapter<R, T> {
    @Throws(IOException::class)
    fun adapt(request: IRequest<R>): T

    fun responseType(): Type

    abstract class Factory {
        abstract fun createAdapter(returnType: Type,
                                              annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, *>?
    }
}
