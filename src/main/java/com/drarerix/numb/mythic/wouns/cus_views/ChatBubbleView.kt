/*
 * Draws a chat bubble behind its child views: a rounded rectangle with a triangular tail at the
 * top-left or top-right corner, outlined in the stroke color and filled with the fill color. The
 * BubbleDirection attribute picks the side (0 left, 1 right) and sets the padding in init.
 * onSizeChanged sizes mRect, which is inset by the stroke width and narrowed by the tail's width
 * on the tail side. dispatchDraw then rebuilds the paths from mRect on every frame before it draws
 * the children. Any other direction value sets no padding, draws no bubble and leaves mRect
 * unnarrowed.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import com.drarerix.numb.mythic.R

class ChatBubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mPaintFill = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mRect = RectF()

    private val mPath = Path()
    private val mBodyPath = Path()
    private val mArrowPath = Path()

    /**
     * The tail side gets the full 20dp horizontal padding, which includes the 10dp tail strip; the
     * other side gets half, 10dp.
     */
    private val hPadding = SizeUtils.dp2px(20f) * 1f
    private val vPadding = SizeUtils.dp2px(8f) * 1f

    // 0:左边气泡；1：右边气泡
    private var mDirection = Direction_Left

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)
        val mBubbleStrokeColor = typeArray.getColor(R.styleable.ChatBubbleView_mBubbleStrokeColor, Color.WHITE)
        val mBubbleFillColor = typeArray.getColor(R.styleable.ChatBubbleView_mBubbleFillColor, Color.WHITE)
        mDirection = typeArray.getInt(R.styleable.ChatBubbleView_BubbleDirection, Direction_Left)
        typeArray.recycle()
        mPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = strokeWidth()
            color = mBubbleStrokeColor
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            //防止输出重复的事件：FillType=EVEN_ODD，交差的重复部分填充消失
            mPath.fillType = Path.FillType.EVEN_ODD
            isAntiAlias = true
            isDither = true
        }

        mPaintFill.apply {
            style = Paint.Style.FILL
            color = mBubbleFillColor
            isAntiAlias = true
            isDither = true
        }
        when (mDirection) {
            Direction_Left -> setPadding(hPadding.toInt(), vPadding.toInt(), (hPadding * 0.5f).toInt(), vPadding.toInt())
            Direction_Right -> setPadding((hPadding * 0.5f).toInt(), vPadding.toInt(), hPadding.toInt(), vPadding.toInt())
        }
    }


    /**
     * These must match the integers that the BubbleDirection attribute supplies from XML.
     */
    companion object {
        private const val Direction_Left: Int = 0
        private const val Direction_Right: Int = 1
    }

    /**
     * Both legs of the tail triangle, and also the width of the strip reserved for it.
     */
    private fun arrowHeight() = SizeUtils.dp2px(10f) * 1f

    private fun onDrawLeft(canvas: Canvas?) {
        val arrowHeight = arrowHeight()
        val radius = radius()

        // The arrow is a right triangle with both legs arrowHeight, sitting outside the top-left
        // corner in the strip that onSizeChanged reserves. The paths are emptied first, so only
        // this frame's shapes are drawn.
        mBodyPath.reset()
        mArrowPath.reset()
        mArrowPath.moveTo(mRect.left, mRect.top)
        mArrowPath.lineTo(mRect.left - arrowHeight, mRect.top)
        mArrowPath.lineTo(mRect.left, mRect.top + arrowHeight)
        mArrowPath.close()

        mBodyPath.moveTo(mRect.left, mRect.top)
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left; the
        // top-left pair is 0, so the square corner joins the tail.
        mBodyPath.addRoundRect(
            mRect, floatArrayOf(
                0f, 0f, radius, radius,
                radius, radius, radius, radius
            ), Path.Direction.CW
        )
        // op stores the union of body and tail in mPath, replacing its previous contents, so the
        // outline runs around both as one shape.
        mPath.op(mBodyPath, mArrowPath, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaint)
        // The fill is drawn over the same path after the stroke, so it covers the inner half of
        // the outline and only the outer half stays visible.
        canvas?.drawPath(mPath, mPaintFill)

    }

    private fun onDrawRight(canvas: Canvas?) {
        val arrowHeight = arrowHeight()
        val radius = radius()

        mBodyPath.reset()
        mArrowPath.reset()
        mArrowPath.moveTo(mRect.right, mRect.top)
        mArrowPath.lineTo(mRect.right + arrowHeight, mRect.top)
        mArrowPath.lineTo(mRect.right, mRect.top + arrowHeight)
        mArrowPath.close()

        mBodyPath.moveTo(mRect.left, mRect.top)
        // Mirror of the left case: the top-right corner is square where the tail attaches.
        mBodyPath.addRoundRect(
            mRect, floatArrayOf(
                radius, radius, 0f, 0f,
                radius, radius, radius, radius
            ), Path.Direction.CW
        )
        mPath.op(mBodyPath, mArrowPath, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaint)
        canvas?.drawPath(mPath, mPaintFill)
    }


    private fun radius(): Float {
        return SizeUtils.dp2px(10f) * 1f
    }

    private fun strokeWidth(): Float {
        return SizeUtils.dp2px(1f) * 1f
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The bubble is drawn first, so the children (the message) sit on top of its fill.
        when (mDirection) {
            Direction_Left -> onDrawLeft(canvas)
            Direction_Right -> onDrawRight(canvas)
        }
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example at density 3 with w=200: the 3px stroke inset gives mRect from 3 to 197. A left
        // bubble then moves left to 33, and its 30px tail reaches back to x=3.
        mRect.set(0f, 0f, w * 1f, h * 1f)
        mRect.inset(strokeWidth(), strokeWidth())
        when (mDirection) {
            Direction_Left -> mRect.left = mRect.left + arrowHeight()
            Direction_Right -> mRect.right = mRect.right - arrowHeight()
        }
    }
}
