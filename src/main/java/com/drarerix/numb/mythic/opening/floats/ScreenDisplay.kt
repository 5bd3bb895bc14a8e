/*
 * Computes a floating window's starting position and its drag bounds in pixels. It uses the screen
 * size from `Numb`, plus the display-cutout and navigation-bar insets of the current top
 * activity's decor view. Every call queries the top activity again. With no activity, the cutout
 * and navigation widths are 0 and both extend checks return false. The two private checks decide
 * which insets are taken off the usable width.
 */
package com.drarerix.numb.mythic.opening.floats

import android.graphics.Rect
import android.util.Log
import androidx.core.graphics.Insets
import androidx.core.view.DisplayCutoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.blankj.utilcode.util.ActivityUtils
import com.drarerix.numb.mythic.initiate.Numb

class ScreenDisplay {

    companion object {
        private const val TAG = "ScreenDisplay"
    }

    /**
     * 屏幕宽度
     */
    fun screenWidth(): Int {
        return Numb.onScreenWidth()
    }

    /**
     * 屏幕高度
     */
    fun screenHeight(): Int {
        return Numb.onScreenHeight()
    }

    /**
     * Example: screen 1080, view 150, no cutout, visible frame right edge 990, navigation insets
     * 90. The frame falls short of the screen width, so twice 90 is taken off, giving 1080 - 150 -
     * 180 = 750.
     */
    fun startX(viewSize: Int): Int {
        // 刘海屏右边悬浮窗应该显示在屏幕宽度-viewWidth
        var wid = screenWidth() - viewSize
        // 如果是刘海屏，应该再减去刘海屏的宽度
        if (isExtendToSafeArea()) {
            wid -= displayCutoutWidth()
        }
        // 是否有虚拟按键
        wid -= if (isExtendToNavigationBars()) {
            navigationBarsWidth()
        } else {
            navigationBarsWidth() * 2
        }
        return wid
    }


    /**
     * Example: height 2000 and view 150 give 850, so the view sits just above the vertical middle.
     */
    fun startY(viewSize: Int): Int {
        // 浮窗的起始位置y坐标为屏幕高度的一半减去浮窗大小
        return (screenHeight() * 0.5 - viewSize).toInt()
    }

    /**
     * The returned Rect bounds the view's top-left corner. Example: screen 1080×2000, view
     * 150×150, no cutout, frame reaching full width, navigation width 0 gives Rect(0, 0, 930,
     * 1850).
     */
    fun windowBorder(viewWidth: Int, viewHeight: Int): Rect {
        val rect = Rect()
        // 宽度应该是屏幕宽度-viewWidth
        var widS = screenWidth() - viewWidth
        // 高度应该是屏幕高度-viewHeight
        val heiS = screenHeight() - viewHeight
        // 滑动的范围是屏幕的左上角（0， 0）到屏幕的右下角
        rect.set(0, 0, widS, heiS)
        // 如果是刘海屏，应该再减去刘海屏的宽度
        if (isExtendToSafeArea()) {
            // Only the right bound shrinks; the left bound stays at 0.
            widS -= displayCutoutWidth()
            rect.right = widS
        }
        // Only the right edge is narrowed. The top and bottom limits never account for insets.
        if (isExtendToNavigationBars()) {
            Log.d(TAG, "onLayout: isExtendToNavigationBars 1")
            // 需要设置浮窗滑动的最大范围，否则浮窗会滑到导航栏
            rect.right -= navigationBarsWidth()
        } else {
            // This branch rebuilds the rect from widS, which already leaves out the cutout.
            widS -= navigationBarsWidth() * 2
            Log.d(TAG, "onLayout: isExtendToNavigationBars 2")
            // Height stays screen height minus view height. Only the width is reduced.
            rect.set(0, 0, widS, heiS)
        }
        return rect
    }

    /**
     * 获取刘海屏在水平方向占用的宽度（左右安全边距之和）
     */
    private fun displayCutoutWidth(): Int {
        val cutout = displayCutout()
        Log.d(TAG, "getSafeInsetLeft: ${cutout?.safeInsetLeft ?: 0}")
        Log.d(TAG, "getSafeInsetRight: ${cutout?.safeInsetRight ?: 0}")
        Log.d(TAG, "getSafeInsetTop:  ${cutout?.safeInsetTop ?: 0}")
        Log.d(TAG, "getSafeInsetBottom: ${cutout?.safeInsetBottom ?: 0}")
        // Only the horizontal safe insets count. The top and bottom insets are logged but never
        // subtracted.
        return (cutout?.safeInsetLeft ?: 0) + (cutout?.safeInsetRight ?: 0)
    }

    private fun displayCutout(): DisplayCutoutCompat? {
        val mainDecorView = ActivityUtils.getTopActivity()?.window?.decorView
        if (null != mainDecorView) {
            val windowInsets = ViewCompat.getRootWindowInsets(mainDecorView)
            if (null != windowInsets) {
                return windowInsets.displayCutout
            }
        }
        return null
    }

    /**
     * 窗口可见区域是否延伸到屏幕右边缘
     */
    private fun isExtendToNavigationBars(): Boolean {
        var result = false
        val decorView = ActivityUtils.getTopActivity()?.window?.decorView ?: return false
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        Log.d(TAG, "rect: $rect")
        Log.d(TAG, "screenWidth: ${screenWidth()}")
        Log.d(TAG, "navigationBarsWidth: ${navigationBarsWidth()}")
        // True when the visible frame reaches or passes the screen width, meaning no bar is cut
        // from the right side.
        val differenceWidth = rect.right - screenWidth()
        if (differenceWidth >= 0) {
            result = true
        }
        return result
    }

    /**
     * 获取window是否在不可见区域，如刘海屏
     */
    private fun isExtendToSafeArea(): Boolean {
        // 判断是否在刘海屏内，小于等于0表示不在刘海屏内
        if (displayCutoutWidth() <= 0) {
            // No horizontal cutout inset means there is nothing to avoid.
            return false
        }
        // 判断屏幕窗口是否在刘海屏旁边，如果是，横向才有刘海屏
        val decorView = ActivityUtils.getTopActivity()?.window?.decorView ?: return false
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        Log.d(TAG, "isExtendToSafeArea rect: $rect")
        val cutout = displayCutout() ?: return false
        Log.d(TAG, "isExtendToSafeArea getSafeInsetLeft: ${cutout.safeInsetLeft}")
        // True when the window's visible area starts left of the cutout's left safe inset, meaning
        // content extends under the cutout.
        return rect.left < cutout.safeInsetLeft
    }

    private fun navigationBars(): Insets? {
        val mainDecorView = ActivityUtils.getTopActivity()?.window?.decorView
        if (null != mainDecorView) {
            val windowInsets = ViewCompat.getRootWindowInsets(mainDecorView)
            if (null != windowInsets) {
                // This reports the navigation bar size even while the bars are hidden, so the
                // reserved width does not change when they are toggled.
                return windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
            }
        }
        return null
    }

    /**
     * 获取虚拟导航按键在水平方向占用的宽度（左右之和）
     */
    private fun navigationBarsWidth(): Int {
        val insets = navigationBars()
        // Adds the left and right insets. With bars at the bottom both are usually 0, so no width
        // is taken off.
        return (insets?.left ?: 0) + (insets?.right ?: 0)
    }
}
