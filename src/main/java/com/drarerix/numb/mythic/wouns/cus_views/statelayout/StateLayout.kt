/*
 * Covers the XML content with a loading, empty or error overlay instead of hiding it. Each overlay
 * is inflated on first use, made clickable, given the state background and added to this layout.
 * show hides the other overlays and brings the chosen one to the front. Content views are never
 * hidden, so showContent only takes the overlays out of sight.
 */
package com.drarerix.numb.mythic.wouns.cus_views.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarerix.numb.mythic.R

/**
 * Lays a loading / empty / error view over its XML children (content), on the state background
 * unless setNoBackground(true) lets the content show through. Tapping the error view's retry runs
 * the retry action.
 */
class StateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var mLoadingView: View? = null
    private var mEmptyView: View? = null
    private var mErrorView: View? = null
    /**
     * Default error text, pushed into the error view each time showError runs.
     */
    private var mErrorText: String = context.getString(R.string.g_base_state_error)
    private var mRetryAction: (() -> Unit)? = null
    private var mNoBackground = false

    fun setNoBackground(noBackground: Boolean) {
        mNoBackground = noBackground
        // Also applied again to overlays that are already inflated.
        listOfNotNull(mLoadingView, mEmptyView, mErrorView).forEach { applyBackground(it) }
    }

    fun setMRetryAction(action: () -> Unit) {
        mRetryAction = action
    }

    fun setErrorText(text: String?) {
        // Null becomes an empty string.
        mErrorText = text ?: ""
        mErrorView?.findViewById<TextView>(R.id.g_state_error_text)?.text = mErrorText
    }

    /** Like setErrorText, but null or empty text keeps the default error message. */
    fun setErrorTextEx(text: String?) {
        setErrorText(if (text.isNullOrEmpty()) context.getString(R.string.g_base_state_error) else text)
    }

    fun showContent() = show(null)

    fun showLoading() {
        val view = mLoadingView ?: overlay(R.layout.g_base_state_loading).also { mLoadingView = it }
        show(view)
    }

    fun showEmpty() {
        val view = mEmptyView ?: overlay(R.layout.g_base_state_empty).also { mEmptyView = it }
        show(view)
    }

    fun showError() {
        val view = mErrorView ?: overlay(R.layout.g_base_state_error).also { v ->
            mErrorView = v
            // The action is read on each tap, so it may be set later; a layout without the retry
            // view gets no handler.
            v.findViewById<View>(R.id.g_state_retry)?.setOnClickListener { mRetryAction?.invoke() }
        }
        view.findViewById<TextView>(R.id.g_state_error_text)?.text = mErrorText
        show(view)
    }

    private fun overlay(layoutId: Int): View {
        // Inflated against this layout, so the XML size and margins apply as FrameLayout params.
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        // Clickable, so touches do not reach the content underneath.
        view.isClickable = true
        applyBackground(view)
        addView(view)
        return view
    }

    private fun applyBackground(view: View) {
        if (mNoBackground) view.background = null
        else view.setBackgroundColor(ContextCompat.getColor(context, R.color.g_base_state_bg))
    }

    private fun show(state: View?) {
        listOfNotNull(mLoadingView, mEmptyView, mErrorView).forEach {
            it.visibility = if (it === state) View.VISIBLE else View.GONE
        }
        // Moves the shown overlay to the last child position, so it is drawn above any views added
        // after it.
        state?.bringToFront()
    }
}
