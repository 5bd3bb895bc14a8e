/*
 * A text view that scales its compound drawables to one configured icon size and can tint them all
 * with one colour. The constructor reads the size and colour from styled attributes, builds a
 * SRC_IN filter only when a colour was given, then bounds, tints and re-applies the drawables
 * declared in XML. setDrawableLeft and setDrawableTop apply the same bounds and tint to a new
 * drawable and then push all four slots back, so the other slots keep their drawables.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.drarerix.numb.mythic.R
import kotlin.math.max

class NumbIconText @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(mContext, attrs, defStyleAttr) {

    companion object {
        /**
         * Transparent marks "no tint": a colour attribute that resolves to it leaves the drawables
         * untinted.
         */
        const val UNSET_COLOR_ID = android.R.color.transparent
    }

    /**
     * Slots 0 to 3, each drawable already bounded and tinted; every setter changes one slot and
     * re-applies all four.
     */
    private var mDrawableArray = arrayOf<Drawable?>(null, null, null, null)
    /**
     * Target icon size in pixels once the constructor has run; the 20 is read as dp and is used
     * only as the fallback when the attribute is missing.
     */
    private var iconSize = 20F
    private var iconColor = 0
    private var iconColorFilter: ColorFilter? = null

    init {
        val unsetColor = ContextCompat.getColor(mContext, UNSET_COLOR_ID)
        val typedArray =
            mContext.obtainStyledAttributes(attrs, R.styleable.GIconText)
        // The fallback is 20dp in pixels, for example 60 at density 3.0.
        iconSize = 1F * typedArray.getDimensionPixelSize(
            R.styleable.GIconText_jw_text_icon_size,
            dp2px(mContext, iconSize)
        )
        iconColor = typedArray.getColor(R.styleable.GIconText_jw_text_icon_color, unsetColor)
        typedArray.recycle()

        // The filter exists only for a colour other than transparent, so transparent itself can
        // never be used as a tint.
        if (iconColor != unsetColor) {
            iconColorFilter = PorterDuffColorFilter(
                iconColor,
                PorterDuff.Mode.SRC_IN
            )
        }
        // Slots are start, top, end, bottom, but they are passed back to setCompoundDrawables as
        // left, top, right, bottom. drawableLeft and drawableRight fill only the left and right
        // slots, so they stand in for an unset start or end.
        mDrawableArray = compoundDrawablesRelative
        mDrawableArray[0] = mDrawableArray[0] ?: compoundDrawables[0]
        mDrawableArray[2] = mDrawableArray[2] ?: compoundDrawables[2]
        // Bounds must be set by hand because setCompoundDrawables draws with whatever bounds each
        // drawable already has.
        mDrawableArray.forEachIndexed { index, drawable ->
            mDrawableArray[index] = drawable?.also {
                val size = scaledSize(it)
                it.setBounds(
                    0, 0,
                    size.width, size.height
                )
                iconColorFilter?.let { self ->
                    it.setColorFilter(self)
                }
            }
        }
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3],
        )
    }


    /**
     * Replaces the left slot, slot 0, with a scaled and tinted drawable, keeping top, right and
     * bottom.
     */
    fun setDrawableLeft(mDrawable: Drawable) {
        mDrawableArray.also {
            val size = scaledSize(mDrawable)
            mDrawable.setBounds(
                0, 0,
                size.width, size.height
            )
            iconColorFilter?.let { self ->
                mDrawable.setColorFilter(self)
            }
            it[0] = mDrawable
        }
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3],
        )
    }

    /**
     * Same as setDrawableLeft but for the top slot, slot 1.
     */
    fun setDrawableTop(mDrawable: Drawable) {
        mDrawableArray.also {
            val size = scaledSize(mDrawable)
            mDrawable.setBounds(
                0, 0,
                size.width, size.height
            )
            iconColorFilter?.let { self ->
                mDrawable.setColorFilter(self)
            }
            it[1] = mDrawable
        }
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3],
        )
    }

    private fun dp2px(mContext: Context, value: Float): Int {
        val scale: Float = mContext.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 20dp at density 2.625 is 52.5, plus 0.5 is 53.
        return (value * scale + 0.5f).toInt()
    }

    private fun scaledSize(mDrawable: Drawable?): Size {
        // A missing drawable gets a 0x0 size.
        if (mDrawable == null) {
            return Size(0, 0)
        }
        val drawableWidth: Float = 1F * mDrawable.intrinsicWidth
        val drawableHeight: Float = 1F * mDrawable.intrinsicHeight

        val widthRatio = 1F * this.iconSize / drawableWidth
        val heightRatio = 1F * this.iconSize / drawableHeight

        // The larger ratio wins, so the shorter side becomes iconSize and the longer side goes
        // past it: 40x20 with iconSize 60 gives ratios 1.5 and 3, so 120x60.
        val ratio: Float = max(
            widthRatio, heightRatio
        )
        return Size((drawableWidth * ratio).toInt(), (drawableHeight * ratio).toInt())
    }


}
