package tv.athena.revenue.payui.webview

/**
 *  function : 对隐藏导航栏参数进行映射
 *  @param isHidden 隐藏导航栏
 */
class HideNavgationBarParam(val isHidden: String?)
