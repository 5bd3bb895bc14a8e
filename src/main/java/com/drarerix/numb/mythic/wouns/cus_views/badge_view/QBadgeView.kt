/*
 * Draws a rounded count badge over another view. bindTarget places this view above the target
 * inside a private FrameLayout wrapper that takes the target's slot in its parent, and it reuses
 * that wrapper on later binds. The setters store sizes, colours and gravity in fields and
 * invalidate, and onDraw works out the pill's size and position from them on every draw. hide only
 * detaches this view, so the wrapper stays around the target.
 */
package com.drarerix.numb.mythic.wouns.cus_views.badge_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Badge view: bindTarget puts the target into a container (same place and size) with this view on
 * top, which draws the badge at the chosen gravity and offsets. hide removes it again.
 */
class QBadgeView(context: Context) : View(context), Badge {
    /**
     * Fill of the badge shape; init makes it red until setBadgeBackgroundColor replaces it.
     */
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Centred alignment makes the x passed to drawText the middle of the text, so onDraw can pass
     * the rect's centre directly.
     */
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val mRect = RectF()
    private var mBadgeNumber = 0
    /**
     * These defaults are turned from dp into pixels once, at construction; the setters convert
     * only when their flag says the value is dp.
     */
    private var mPadding = dp(5f)
    private var mOffsetX = dp(1f)
    private var mOffsetY = dp(1f)
    private var mGravity = Gravity.END or Gravity.TOP

    init {
        mBgPaint.color = Color.RED
        mTextPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }

    private fun dp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)

    override fun setBadgeNumber(badgeNum: Int): Badge {
        mBadgeNumber = badgeNum
        invalidate()
        return this
    }

    override fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge {
        mTextPaint.textSize = if (isSpValue) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics) else size
        invalidate()
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        mOffsetX = if (isDpValue) dp(offsetX) else offsetX
        mOffsetY = if (isDpValue) dp(offsetY) else offsetY
        invalidate()
        return this
    }

    override fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge {
        mPadding = if (isDpValue) dp(padding) else padding
        invalidate()
        return this
    }

    override fun setBadgeGravity(gravity: Int): Badge {
        mGravity = gravity
        invalidate()
        return this
    }

    override fun setBadgeBackgroundColor(color: Int): Badge {
        mBgPaint.color = color
        invalidate()
        return this
    }

    override fun bindTarget(targetView: View): Badge {
        (parent as? ViewGroup)?.removeView(this)
        // A target with no parent leaves the badge unattached but still returns it.
        val targetParent = targetView.parent as? ViewGroup ?: return this
        // The target was wrapped by an earlier bind, so the badge is only added on top of it.
        if (targetParent is BadgeContainer) {
            targetParent.addView(this, FrameLayout.LayoutParams(MATCH, MATCH))
        } else {
            // The wrapper reuses the target's index and layout params, so it fills the target's
            // former slot.
            val index = targetParent.indexOfChild(targetView)
            val lp = targetView.layoutParams
            targetParent.removeView(targetView)
            val container = BadgeContainer(context)
            container.addView(targetView, FrameLayout.LayoutParams(MATCH, MATCH))
            container.addView(this, FrameLayout.LayoutParams(MATCH, MATCH))
            targetParent.addView(container, index, lp)
        }
        return this
    }

    override fun hide(animate: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Zero draws nothing, though the view stays attached over the target.
        if (mBadgeNumber == 0) return
        val text = when {
            mBadgeNumber < 0 -> ""
            // Three digits or more collapse, so 150 is drawn as "99+".
            mBadgeNumber > 99 -> "99+"
            else -> mBadgeNumber.toString()
        }
        val fm = mTextPaint.fontMetrics
        // A dot is a circle whose diameter is twice the padding (10 dp by default). With text,
        // half the padding sits above and half below the glyphs, and the width never drops below
        // the height, so one digit gives a circle and longer text a pill.
        val h = if (text.isEmpty()) mPadding * 2 else fm.descent - fm.ascent + mPadding
        val w = if (text.isEmpty()) h else maxOf(h, mTextPaint.measureText(text) + mPadding * 2)
        // END is resolved to right or left by layout direction before matching; anything other
        // than left or centre aligns to the right edge minus the x offset.
        val left = when (Gravity.getAbsoluteGravity(mGravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> mOffsetX
            Gravity.CENTER_HORIZONTAL -> (width - w) / 2
            else -> width - w - mOffsetX
        }
        // Anything other than bottom or centre counts as top.
        val top = when (mGravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> height - h - mOffsetY
            Gravity.CENTER_VERTICAL -> (height - h) / 2
            else -> mOffsetY
        }
        mRect.set(left, top, left + w, top + h)
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mBgPaint)
        // Shifting by half of ascent plus descent centres the glyphs vertically in the rect.
        if (text.isNotEmpty()) canvas.drawText(text, mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint)
    }

    private class BadgeContainer(context: Context) : FrameLayout(context)

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
