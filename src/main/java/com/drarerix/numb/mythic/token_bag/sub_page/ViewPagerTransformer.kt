/*
 * Turns pages about their vertical axis as they scroll, reaching 90 degrees at one page width
 * away.
 */
package com.drarerix.numb.mythic.token_bag.sub_page

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer : ViewPager2.PageTransformer {
    
    private val mMaxRotation = 90f

    override fun transformPage(page: View, position: Float) {
        when {

            // The current page and pages to its left hinge on their right edge: position -0.5
            // gives rotationY -45.
            position <= 0f -> {
                page.pivotX = 1f * page.measuredWidth
                page.pivotY = 0.5f * page.measuredHeight
                page.rotationY = position * mMaxRotation
            }

            // Pages to the right hinge on their left edge; past 1 the page's transform is left
            // untouched.
            position <= 1f -> {
                page.pivotX = 0f
                page.pivotY = 0.5f * page.measuredHeight
                page.rotationY = position * mMaxRotation
            }
        }
    }
}
