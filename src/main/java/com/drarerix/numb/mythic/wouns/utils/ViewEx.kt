package com.drarerix.numb.mythic.wouns.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

private const val ANIMATION_DURATION = 250L

/**
 * Fades the view in and leaves it VISIBLE.
 */
fun View.visibleAlphaAnimation() {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null)
}

/**
 * Fades the view out and leaves it GONE.
 */
fun View.goneAlphaAnimation() {
    animate().cancel()
    animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }
}

/**
 * Slides the view in from the left edge and leaves it VISIBLE.
 */
fun View.visibleFromLeftAnimation() {
    animate().cancel()
    visibility = View.VISIBLE
    translationX = -resources.displayMetrics.widthPixels.toFloat()
    animate().translationX(0f).setDuration(ANIMATION_DURATION).setListener(null)
}

/**
 * requestLayout, posted when a layout pass is running.
 */
fun View.safeRequestLayout() {
    if (isInLayout) post { requestLayout() } else requestLayout()
}

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun Context.toastInfo(msg: String?) {
    ToastView.toastInfo(this, msg)
}
