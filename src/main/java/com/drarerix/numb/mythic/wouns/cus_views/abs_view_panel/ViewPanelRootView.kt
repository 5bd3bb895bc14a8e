/*
 * Host layout for panels: it adds them from an instance or by class, finds the topmost panel view
 * among its children, and unregisters lifecycle observers when its context is an
 * AppCompatActivity.
 */
package com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

open class ViewPanelRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    fun addViewHolder(mProxy: ViewPanelProxy?, mAbsViewPanel: AbsViewPanel) {
        mAbsViewPanel.addToParent(mProxy)
    }

    /**
     * The class needs a public (Context, ViewGroup) constructor; any failure is printed and
     * nothing is added.
     */
    fun addViewHolder(mProxy: ViewPanelProxy?, mClazz: Class<out AbsViewPanel>) {
        try {
            val constructor = mClazz.getConstructor(Context::class.java, ViewGroup::class.java)
            val mAbsViewPanel = constructor.newInstance(context, this)
            mAbsViewPanel.addToParent(mProxy)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getLastViewHolderContentView(): ViewPanelView? {
        // Scans from the last child down, so it returns the topmost ViewPanelView, or null if
        // there is none.
        for (index in childCount - 1 downTo 0) {
            val mViewPanelView = getChildAt(index)
            if (mViewPanelView is ViewPanelView) {
                return mViewPanelView
            }
        }
        return null
    }

    fun removeObserver(observer: LifecycleObserver) {
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).lifecycle.removeObserver(observer)
        }
    }
}
