/*
 * Draws a filled rounded rectangle behind its children, with a blurred shadow around it. The
 * padding equals shadowWidth on every side, so children sit inside the rectangle and the shadow
 * spreads into the padding. Values come from XML attributes at construction or from setShadow
 * later, and onDraw reads the shared paint and the fields set by either path.
 */
package com.yy.mobile.framework.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yy.mobile.framework.R

class ShadowFrameLayout @JvmOverloads constructor(context: Context,
                                                  val attributeSet: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : FrameLayout(context, attributeSet, defStyleAttr) {

    private var shadowWidth: Int = 0

    private var shadowRadius: Int = 0

    private var shadowColor: Int = Color.RED

    private val paint = Paint()

    init{
        initFromAttributes()
    }

    @SuppressLint("ResourceType")
    private fun initFromAttributes() {
        // 需要自行绘制,设置为 false
        // @See View.willNotDraw
        setWillNotDraw(false)

        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.ShadowFrameLayout)
        this.shadowWidth = ta.getDimensionPixelSize(R.styleable.ShadowFrameLayout_shadowWidth, 0)
        this.shadowRadius = ta.getDimensionPixelSize(R.styleable.ShadowFrameLayout_shadowRadius, 0)
        this.shadowColor = ta.getColor(R.styleable.ShadowFrameLayout_shadowColor, Color.RED)
        ta.recycle()
        // 为阴影预留空间
        setPadding(shadowWidth, shadowWidth, shadowWidth, shadowWidth)


        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // The blur radius is shadowWidth with no offset, so the shadow spreads evenly into the
        // padding.
        paint.setShadowLayer(shadowWidth.toFloat(), 0f, 0f, shadowColor)
    }

    /**
     * backgroundColor replaces the white fill set at construction.
     */
    fun setShadow(shadowWidth:Int,shadowRadius: Int,shadowColor: Int,backgroundColor: Int = Color.WHITE){
        this.shadowWidth = shadowWidth
        this.shadowRadius = shadowRadius
        this.shadowColor = shadowColor
        setPadding(shadowWidth, shadowWidth, shadowWidth, shadowWidth)
        paint.color = backgroundColor
        paint.setShadowLayer(this.shadowWidth.toFloat(), 0f, 0f, this.shadowColor)
    }

    /**
     * Example: width 200, height 100 and shadowWidth 10 give a rect from (10,10) to (190,90),
     * whose shadow spreads out toward the view edge.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 根据阴影最大值计算,子view 不会完全覆盖整个 parent,会出现阴影
        canvas.drawRoundRect(shadowWidth.toFloat(), shadowWidth.toFloat(), (this.width - shadowWidth).toFloat(), (this.height - shadowWidth).toFloat(), shadowRadius.toFloat(), shadowRadius.toFloat(), paint)
        canvas.save()
    }
}
