/*
 * Builds a label from XML attributes as a horizontal row of TextViews. When the text holds only
 * CJK ideographs and spaces, each character gets its own TextView. Weight-1 spacers between them
 * spread the characters across the layout's width, and mTextViewEndTxt is joined to the last
 * character. Any other text goes into a single TextView followed by that end text.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarerix.numb.mythic.R

class ChangeTextViewSpace @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    private var mTextViewTxt: String = ""
    private var mTextViewEndTxt: String = ""

    init {
        orientation = HORIZONTAL
        val typeArray = context.obtainStyledAttributes(
            attrs, R.styleable.ChangeTextViewSpace
        )
        // A missing attribute leaves the empty-string default.
        mTextViewTxt =
            if (typeArray.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) != null) typeArray.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt)!! else ""
        mTextViewEndTxt =
            if (typeArray.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) != null) typeArray.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt)!! else ""
        typeArray?.recycle()
        applySpacing(context, attrs)
    }

    private fun applySpacing(context: Context, attrs: AttributeSet?) {
        // Empty text adds no children at all.
        if (mTextViewTxt.isEmpty()) return
        if (isAllChinese(mTextViewTxt)) {
            for (i in mTextViewTxt.indices) {
                // Each TextView is built from this layout's own attrs, so text attributes set in
                // XML, such as size or color, style every character.
                val textView = TextView(context, attrs)
                if (i != mTextViewTxt.length - 1) {
                    textView.text = "${mTextViewTxt[i]}"
                } else {
                    val next = StringBuilder()
                    next.append("${mTextViewTxt[i]}")
                    next.append(mTextViewEndTxt)
                    textView.text = next
                }
                addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                // Spacers go only between characters: "姓名" with end text "：" becomes 姓, spacer,
                // 名：.
                if (i != mTextViewTxt.length - 1) {
                    addView(
                        View(context), LayoutParams(0, 1, 1.0f)
                    )
                }
            }
        } else {
            val textView = TextView(context, attrs)
            val next = StringBuilder()
            next.append(mTextViewTxt)
            next.append(mTextViewEndTxt)
            textView.text = next
            addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun isAllChinese(str: String): Boolean {
        val newStr = str.trim()
        val cList = newStr.toCharArray()
        for (c in cList) {
            // Trimming applies only to this check; leading or trailing spaces still get their own
            // cells in applySpacing.
            if (c != ' ' && !isChineseChar(c)) return false
        }
        return true
    }

    private fun isChineseChar(ch: Char): Boolean {
        // Upper bounds are exclusive, covering U+4E00 to U+9FA5 and U+3400 to U+4DBF. Chinese
        // punctuation such as "，" falls outside both ranges, so text containing it takes the
        // single-TextView path.
        return (ch >= '\u4E00' && ch < '\u9FA6') || (ch >= '\u3400' && ch < '\u4DC0');
    }
    private fun isEnglish(charaString: String): Boolean {
        return charaString.matches("^[a-zA-Z]*".toRegex())
    }
}
