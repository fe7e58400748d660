package tv.athena.live.beauty.core.api

/**
 * web页面
 */
interface IWebLoadProvider {

    /**
     *  @param url  : web页面地址
     */
    fun jumpWebPage(url: String)
}
