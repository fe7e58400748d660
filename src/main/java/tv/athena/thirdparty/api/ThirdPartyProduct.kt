/*
 * Lists the login providers with a key string for each; TWITTER and TWITTER_WEB share "twitter",
 * so the key alone does not tell them apart.
 */
package tv.athena.thirdparty.api

enum class ThirdPartyProduct(val key: String) {
    FACEBOOK("facebook"),
    GOOGLE("google"),
    TWITTER("twitter"),
    TWITTER_WEB("twitter"),
    INSTAGRAM("instagram"),
    TWITCH("twitch"),
    VK("vk"),
    LINE("line"),
    WECHAT("wechat"),
    WEIBO("weibo"),
    QQ("qq"),
    SNAPCHAT("snapchat"),
    MOBILE("mobile"),
    MOBILE_CMCC("china-mobile"),
    MOBILE_CTCC("china-telecom"),
    NONE(""),
}
