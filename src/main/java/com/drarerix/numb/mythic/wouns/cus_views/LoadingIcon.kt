/*
 * Draws a spinner of eight dots on a circle and animates it with a self-reposting Runnable that
 * bumps a tick counter every 80 ms and asks for a redraw. onSizeChanged fixes the centre, ring
 * radius and dot radius. onDraw derives each dot's size and color from the tick, so the largest,
 * brightest dot steps one position per tick. start and stop guard the loop with isStart: attaching
 * or becoming VISIBLE starts it, and detaching or any other visibility stops it.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ColorUtils
import com.drarerix.numb.mythic.R

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class LoadingIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private var mRadius = 0f
    private var mDotRadius = 0f
    private var isStart = false
    private var time = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()
    private var startColor = 0 // 开始颜色
    private var endColor = 0 // 结束颜色
    private var lineCount = 0 // 线条数量
    private var avgAngle = 0.0f // 平均角度
    private var avgRadius = 0.0 // 平均弧度
    private var mCenterPoint: PointF = PointF()
    private val increaseTask = object : Runnable {
        override fun run() {
            time++
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            // Reposting itself keeps the loop going until stop removes it.
            postDelayed(this, 80)
        }
    }

    init {
        startColor = ContextCompat.getColor(context, R.color.g_base_white_33)
        endColor = Color.WHITE
        lineCount = 8
        avgAngle = 360f / lineCount
        avgRadius = Math.PI * 2 / lineCount
        val array = context.obtainStyledAttributes(attrs, R.styleable.GLoadingIcon)
        endColor = array.getColor(R.styleable.GLoadingIcon_mLoadingIcon, endColor)
        // In edit mode both colors match, so the preview shows solid dots; otherwise the start
        // color is the end color at alpha 0.1.
        startColor = if (isInEditMode) {
            endColor
        } else {
            ColorUtils.setAlphaComponent(endColor, 0.1f)
        }
        array.recycle()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    private fun stop() {
        if (!isStart) return
        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(mCenterPoint.x, mCenterPoint.y)
        // Rotating by -90 puts the first dot straight above the centre; each later dot turns a
        // further 45° the same way.
        canvas.rotate(-90f, 0f, 0f)
        val x0 = mRadius - mDotRadius
        for (i in 0 until lineCount) {
            val antiCWTime: Int = abs(time + i)
            // With k = (time + i) mod 8, the factor is 1 - (k + 1)/8, floored at 0.05: k = 0 gives
            // 0.875 and k = 7 gives 0.05. It both mixes the color and scales the dot radius.
            val mAlpha = max(0.05f, 1f - (antiCWTime % lineCount + 1) * 1f / lineCount)
            val mColor = argbEvaluator.evaluate(mAlpha, startColor, endColor) as Int
            paint.color = mColor
            canvas.drawCircle(x0, 0f, mDotRadius * mAlpha, paint)
            canvas.rotate(-avgAngle, 0f, 0f)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val min = min(w, h)
        mRadius = (min * 1f * 0.5f)
        // Chosen so adjacent dots on a ring of radius R - r just touch and stay inside the view,
        // from 2(R - r)sin(θ/2) = 2r. For a 100×100 view, R = 50, sin 22.5° ≈ 0.383 and r ≈ 13.8.
        mDotRadius = (mRadius * sin(avgRadius * 0.5) / (1 + sin(avgRadius * 0.5))).toFloat()
        mCenterPoint.set(w * 0.5f, h * 0.5f)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            VISIBLE -> {
                start()
            }
            else -> {
                stop()
            }
        }
    }


    fun start() {
        if (isStart) {
            return
        }
        isStart = true
        // drop any pending tick so only one task runs
        removeCallbacks(increaseTask)
        postDelayed(increaseTask, 80)
    }

}
