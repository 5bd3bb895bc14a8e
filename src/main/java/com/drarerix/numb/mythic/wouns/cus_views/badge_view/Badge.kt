package com.drarerix.numb.mythic.wouns.cus_views.badge_view

import android.view.View

/**
 * A count badge drawn over a target view. Number 0 hides it, a negative number shows a plain dot.
 */
interface Badge {
    fun setBadgeNumber(badgeNum: Int): Badge
    fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
    fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge
    fun setBadgeGravity(gravity: Int): Badge
    fun setBadgeBackgroundColor(color: Int): Badge
    fun bindTarget(targetView: View): Badge
    fun hide(animate: Boolean)
}
