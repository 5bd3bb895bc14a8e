/*
 * Draws a banner page indicator as a row of circles, the current page filled with mPaint and the
 * others outlined with a stroke paint. onMeasure derives the radii and the view size from the
 * configured widths and spacing, and onDraw reuses those radii, so drawing depends on a measure
 * pass having run first. The chainable on* setters take dimension or color resource ids and
 * resolve them through the application context.
 */
package com.drarerix.numb.mythic.token_bag.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import kotlin.math.max

class BananerCircleIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CircleIndicator(context, attrs, defStyleAttr) {

    private var mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Set by onMeasure; they stay 0 before it runs or when there is at most one page.
     */
    private var mNormalRadius = 0; private var mSelectedRadius = 0; private var maxRadius = 0

    init {
        mStrokePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = Numb.context
                .resources.getDimension(R.dimen.mythic_dp_1)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val indicatorSize = config.indicatorSize
        // With one page or none, nothing extra is drawn.
        if (indicatorSize <= 1) return
        // Drawing starts one spacing in from the left edge, matching the (size + 1) spacing terms
        // in onMeasure.
        var left = (config.indicatorSpace * 1f)

        // Selected dot is filled, the others are drawn as outlines
        for (i in 0 until indicatorSize) {
            val width1 = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            val radius1 = if (config.currentPosition == i) mSelectedRadius else mNormalRadius
            if (config.currentPosition == i) {
                // Circles are centred vertically on maxRadius so small and large dots share one
                // centre line.
                canvas.drawCircle(left + radius1, maxRadius.toFloat(), radius1.toFloat(), mPaint)
            } else {
                canvas.drawCircle(
                    left + radius1,
                    maxRadius.toFloat(),
                    radius1.toFloat(),
                    mStrokePaint
                )
            }
            left += (width1 + config.indicatorSpace)
        }
    }

    fun onIndicatorSpace(indicatorSpace: Int): BananerCircleIndicator {
        indicatorConfig.indicatorSpace = Numb.context.resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BananerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorSize = config.indicatorSize
        if (indicatorSize <= 1) return
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = max(mSelectedRadius, mNormalRadius)
        // Size 3, normalWidth 10, selectedWidth 16 and space 8 give 16 + 20 + 32 = 68 wide and 16
        // high; with page 0 selected, onDraw centres the dots at 16, 37 and 55 and ends exactly at
        // 68.
        val measuredWidth = config.selectedWidth + config.normalWidth * (indicatorSize - 1) + (indicatorSize + 1) * config.indicatorSpace
        val measuredHeight = max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    fun onNormalColor(mNormalColor: Int): BananerCircleIndicator {
        indicatorConfig.normalColor = ContextCompat.getColor(Numb.context, mNormalColor)
        // The outline paint takes the normal color because only unselected dots are stroked.
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(normalWidth: Int): BananerCircleIndicator {
        indicatorConfig.normalWidth = Numb.context.resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedColor(selectedColor: Int): BananerCircleIndicator {
        indicatorConfig.selectedColor = ContextCompat.getColor(Numb.context, selectedColor)
        // mPaint fills the selected dot in onDraw.
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): BananerCircleIndicator {
        indicatorConfig.selectedWidth = Numb.context.resources.getDimension(selectedWidth).toInt()
        return this
    }
}
