/*
 * Enumerates four preview connection states. Each one bundles the title and status texts, the View
 * visibility flags for the buttons, failure tips, video container and status area, and a page-type
 * string, so a screen can render a whole state from one constant.
 */
package com.dorlania.campro

import android.view.View

enum class PreviewStatus(
    val title: String = "",
    val connectStatusText: String = "",
    val connectStatusDescText: String = "",
    val mainButtonText: String = "",
    val mainButtonVisibility: Int = View.VISIBLE,
    val cancelButtonVisibility: Int = View.VISIBLE,
    val failTipsVisibility: Int = View.GONE,
    val videoContainerVisibility: Int = View.GONE,
    val csConnectStatusVisibility: Int = View.VISIBLE,
    val hiidoExposePageType: String = "1",
) {
    INIT(
        "连接确认", "连接YY开播", "连接后即可在YY开播中预览微信视频的美颜效果", "确认连接",
        View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "1"
    ),
    CONNECTING("连接成功", "连接中", "正在连接 YY 开播，请稍候…", "结束连接",
        View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, "2"
    ),
    SUC("连接成功", "", "", "结束连接",
        View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, "3"
    ),
    /**
     * Only state that hides the main button and shows the failure tips; its main button text stays
     * empty.
     */
    FAIL(
        "连接确认", "连接失败", "1.检查YY开播状态\n" +
                "2.前往秒颜PC重新发起连接", "",
        View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, "4"
    );
}
