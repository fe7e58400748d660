package com.dorlania.rtc.widget

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 直播间底部操作栏
 *
 */
class LiveBottomActionView @JvmOverloads constructor(cxt: Context, attr: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(cxt, attr, defStyle)
