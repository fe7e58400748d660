/*
 * HTTP contract with a GET and two POST forms, one taking a raw string body and one a string map;
 * each reports through a nullable callback.
 */
package tv.athena.live.beauty.core.api

interface IHttpRequestProvider {
    /**
     * 网络请求接口
     */
    fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?)

    /**
     * 网络请求接口
     */
    fun postRequest(url: String, header: Map<String, String>?, body: String?, callback: IHttpCallback?)

    /**
     * 网络请求接口
     */
    fun postRequest(url: String, header: Map<String, String>?, body: Map<String, String>?, callback: IHttpCallback?)

    /**
     * Synchronous connectivity check that returns a plain Boolean.
     */
    fun isNetworkAvailable() : Boolean
}
