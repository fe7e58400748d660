/*
 * Typed response view: headers, source request, status code, result.
 */
package tv.athena.http.api

interface IResponse<T> {
    fun getHeader(key:String):String?

    val request: IRequest<T>?

    val headers: Map<String, String?>

    /**
     * Defaults to -1 unless an implementation overrides it.
     */
    val statusCode: Int
        get() = -1

    val result: T?
}
