/*
 * Builds spans on a SpannableString. first sets a selection range in mStart and mEnd. Each styling
 * call puts one span over that range and returns this for chaining. An empty range makes styling
 * do nothing.
 */
package com.drarerix.numb.mythic.wouns.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Span builder: first() selects the first occurrence of a text, the other calls style the selection.
 * A text that does not occur selects nothing.
 */
class JssSpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {

    /**
     * Both start at 0, so styling before any first() call adds no span.
     */
    private var mStart = 0
    private var mEnd = 0

    fun first(target: CharSequence): JssSpannableString {
        // Example: on "Pay 100 now", first("100") finds index 4 and selects 4 to 7; an empty
        // target selects nothing.
        val index = if (target.isEmpty()) -1 else toString().indexOf(target.toString())
        mStart = if (index < 0) 0 else index
        mEnd = if (index < 0) 0 else index + target.length
        return this
    }

    private fun span(what: Any): JssSpannableString {
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either end does not join the span.
        if (mEnd > mStart) setSpan(what, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun textColor(@ColorRes color: Int): JssSpannableString =
        span(ForegroundColorSpan(ContextCompat.getColor(context, color)))

    fun bold(): JssSpannableString = span(StyleSpan(Typeface.BOLD))

    /**
     * Text size in dp.
     */
    fun size(size: Int): JssSpannableString = span(AbsoluteSizeSpan(size, true))

    fun strikethrough(): JssSpannableString = span(StrikethroughSpan())

    fun onClick(textView: TextView, @ColorRes color: Int, onClick: () -> Unit): JssSpannableString {
        val textColor = ContextCompat.getColor(context, color)
        // Without LinkMovementMethod the TextView ignores taps on a ClickableSpan. The transparent
        // highlight hides the tap highlight. This string must then be set on that same TextView.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            // Uses the given color and turns off the default link underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = textColor
                ds.isUnderlineText = false
            }
        })
    }
}
