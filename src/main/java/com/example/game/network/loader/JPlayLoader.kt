/*
 * Holds at most one loading dialog for the whole process and lets callers show it over an activity
 * or take it down.
 */
package com.example.game.network.loader

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.example.game.network.fuel_helper.FuelHelper

/**
 * The loading dialog shown during a request; back cancels it.
 */
object JPlayLoader {
    interface OnCancelListener {
        fun onCanceled()
    }

    private var mDialog: Dialog? = null

    @JvmStatic
    fun showLoading(context: Activity, listener: OnCancelListener) {
        // Any dialog already held is dismissed first, so a second show replaces the first one
        // instead of stacking on top of it.
        stopLoading()
        // A finishing activity gets no dialog, because showing a window over it would fail.
        if (context.isFinishing) return
        mDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(FuelHelper.getInstance().loaderLayout())
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(true)
            // Only the back key cancels the dialog, which is what triggers the listener; a touch
            // outside the dialog does nothing.
            setCanceledOnTouchOutside(false)
            setOnCancelListener { listener.onCanceled() }
            show()
        }
    }

    @JvmStatic
    fun stopLoading() {
        val dialog = mDialog ?: return
        // The field is cleared before the dismiss, so a repeated stopLoading call returns early.
        mDialog = null
        if (dialog.isShowing) dialog.dismiss()
    }
}
