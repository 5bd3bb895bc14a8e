/*
 * Hides the status bar, navigation bar and action bar of an AppCompatActivity for full-screen
 * display; any other Context is left untouched.
 */
package com.drarerix.numb.mythic.wouns.utils

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Context.hideSysUI() {
    if (this is AppCompatActivity) {
        // 隐藏状态栏和导航栏
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            hide(WindowInsetsCompat.Type.statusBars())
            hide(WindowInsetsCompat.Type.navigationBars())
            isAppearanceLightNavigationBars = false
            isAppearanceLightStatusBars = false
            // A swipe from the edge shows the bars briefly; they hide again afterwards.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // 隐藏顶部
        supportActionBar?.hide()
    }
}
