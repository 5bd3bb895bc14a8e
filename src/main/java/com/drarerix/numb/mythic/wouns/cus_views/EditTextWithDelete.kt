/*
 * An AppCompatEditText that shows an end icon only while it holds text, and clears the text when a
 * touch is lifted over that icon. Init reads the icon size, start and end icons, tint and a target
 * view id from attributes, then sizes and tints all four compound drawables and applies them
 * through setIconEnd. While attached, the view listens to its own text: each afterTextChanged
 * reapplies the icons and runs the optional callback. On a focus change it looks up the target
 * view among its ancestors' subtrees and mirrors focus into that view's selected state.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.drarerix.numb.mythic.R

import kotlin.math.max

class EditTextWithDelete@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(
    context,
    attrs,
    defStyleAttr
), TextWatcher {

    companion object {
        private const val TAG = "EditTextWithDelete"
    }

    /**
     * Reused by each ACTION_UP to hold the hit area, so a tap allocates no Rect.
     */
    private var deleteRect: Rect = Rect()
    /**
     * Kept in compound-drawable slot order: start, top, end, bottom. Slot 2 is the clear icon that
     * setIconEnd shows or hides.
     */
    private var mDrawableArray = arrayOf<Drawable?>(null, null, null, null)
    /**
     * Starts as 20 dp and becomes a pixel size in init; scaledSize fits each icon to it.
     */
    private var mEditIconSize = 20f
    private var mEditIconStart = 0
    private var mEditIconEnd = 0
    private var callback: (() -> Unit)? = null


    /**
     * -1 means no target, which makes searchById return null at once.
     */
    private var targetId: Int = -1
    private var targetIdView: View? = null
    private var iconColor: Int = 0
    private var iconColorFilter: ColorFilter? = null


    init {
        // Transparent is both the default tint and the marker for no tint: only a color that
        // differs from it builds the SRC_IN filter below.
        val mBackgroundColor = ContextCompat.getColor(context, android.R.color.transparent)
        val mtypedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDeleteV2)
        // The 20 dp default is converted with dp2px before the field is overwritten with the pixel
        // result.
        mEditIconSize = mtypedArray.getDimensionPixelSize(
            R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
            dp2px(context, mEditIconSize)
        ) * 1.0f
        mEditIconStart =
            mtypedArray.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)
        mEditIconEnd = mtypedArray.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)
        iconColor = mtypedArray.getColor(R.styleable.EditTextWithDeleteV2_g_edit_icon_color, mBackgroundColor)
        targetId = mtypedArray.getResourceId(R.styleable.EditTextWithDeleteV2_target_id, -1)
        mtypedArray.recycle()
        if (iconColor != mBackgroundColor){
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        isFocusableInTouchMode = true

        mDrawableArray = compoundDrawablesRelative
        // drawableLeft and drawableRight fill only the left and right slots, so they stand in for
        // an unset start or end.
        mDrawableArray[0] = mDrawableArray[0] ?: compoundDrawables[0]
        mDrawableArray[2] = mDrawableArray[2] ?: compoundDrawables[2]

        if (mEditIconStart != 0) {
            mDrawableArray[0] = ContextCompat.getDrawable(context, mEditIconStart)
        }
        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }
        // Bounds must be set here because setCompoundDrawables draws each drawable at its existing
        // bounds and does not measure it.
        mDrawableArray.forEachIndexed { index, _ ->
            val size = scaledSize(mDrawableArray[index])
            mDrawableArray[index]?.apply {
                setBounds(0, 0, size.width, size.height)
                iconColorFilter?.let {
                    colorFilter = it
                }
            }
        }
        setIconEnd()
        // The target is looked up on a focus change, not in init, because a view under
        // construction has no parent yet. A failed lookup stays null and is tried again on the
        // next change.
        setOnFocusChangeListener { _, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetIdView : ${targetIdView == null}")
            if (targetIdView == null) {
                targetIdView = searchById(parent)
            }
            targetIdView?.isSelected = hasFocus
        }

    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 2.625 gives 52.5 + 0.5 = 53 px.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Scales by the larger of the two ratios, so the shorter side becomes mEditIconSize and the
     * aspect ratio is kept. For example, a 40×20 icon with size 20 gives step max(0.5, 1.0) = 1.0,
     * so it stays 40×20. A null drawable gives 0×0.
     */
    private fun scaledSize(mDrawable: Drawable?): Size {
        if (mDrawable == null) {
            return Size(0, 0)
        }
        val offsetWidth = mDrawable.intrinsicWidth * 1.0f
        val offsetHeight = mDrawable.intrinsicHeight * 1.0f
        val mStep: Float = (mEditIconSize / offsetWidth).coerceAtLeast(mEditIconSize / offsetHeight)
        val w = (offsetWidth * mStep).toInt()
        val h = (offsetHeight * mStep).toInt()
        return Size(w, h)
    }


    /**
     * Added while attached and removed on detach, so re-attaching never registers the listener
     * twice. Text set while detached fires no afterTextChanged, so the end icon is matched to it
     * here.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.addTextChangedListener(this)
        setIconEnd()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.removeTextChangedListener(this)
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Walks up from the given parent and calls findViewById on each ancestor, so the nearest
     * ancestor whose subtree holds targetId wins. The walk returns null when it reaches a parent
     * that is not a View, or the top.
     */
    private fun searchById(mView: ViewParent?): View? {
        if (targetId == -1) {
            return null
        }
        Log.d(TAG, "searchById targetId: $targetId")

        Log.d(TAG, "searchById mView : $mView")
        val isType = mView is View
        Log.d(TAG, "searchById mView type: $isType")
        val mParent = mView?.parent
        if (isType) {
            val findViewId = (mView as View).findViewById<View>(targetId)
            return findViewId ?: searchById(mParent)
        }
        return null
    }

    /**
     * An empty field drops slot 2, so the clear icon appears only when there is something to
     * clear.
     */
    private fun setIconEnd() {
        if (length() == 0) {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], null, mDrawableArray[3])
        } else {
            setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                mDrawableArray[2],
                mDrawableArray[3]
            )
        }
    }

    /**
     * Fires only while attached, since the listener is registered only then. The setText("") from
     * a tap on the icon also comes through here, which hides the icon.
     */
    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.invoke()
    }

    val editor: EditTextWithDelete
        get() = this

    /**
     * Null text reads as an empty string.
     */
    val textString: String
        get() = (text ?: "").toString()

    fun setOnAfterTextChanged(callback: (() -> Unit)?) {
        this.callback = callback
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With no end icon, touches get plain EditText handling.
        val mDrawableEnd = mDrawableArray[2] ?: return super.onTouchEvent(event)
        when (event?.action) {
            // A cancelled gesture is no tap, so only a lift on the icon clears the text.
            MotionEvent.ACTION_UP -> {
                val rawX = event!!.rawX.toInt()
                val rawY: Int = event.rawY.toInt()
                deleteRect.setEmpty()
                getGlobalVisibleRect(deleteRect)
                val actionWith = max(totalPaddingRight, totalPaddingEnd)
                // The hit area is the right part of the visible rect: its width is the larger of
                // the right and end total padding plus the icon's intrinsic width. For example,
                // right 1000, padding 60 and icon 48 give left 892. The rect is then compared with
                // the event's raw coordinates.
                deleteRect.left = deleteRect.right - actionWith - mDrawableEnd.intrinsicWidth
                // A hit clears the text and returns true, so the lift is not passed to the
                // superclass.
                if (deleteRect.contains(rawX, rawY)) {
                    setText("")
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * The cast selects the inherited setText(CharSequence), so this overload does not call itself.
     */
    fun setText(mText : String){
        super.setText(mText as CharSequence)
    }

}
