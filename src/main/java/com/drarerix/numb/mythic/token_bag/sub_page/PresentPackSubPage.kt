/*
 * Contract for every page that PresentPackFrameFragment hosts: an id matched against the config,
 * tab icon and title resources, and optional visibility and opened-state hooks.
 */
package com.drarerix.numb.mythic.token_bag.sub_page

import android.view.View

interface PresentPackSubPage {

    // 页面唯一id
    fun pageId(): Int

    fun icon(): Int

    fun title(): Int

    // 页面根视图
    fun onRootView(): View

    fun isPageOpened(): Boolean = false

    fun animateDuration(): Long = 500L

    fun onPageSupportVisible() {
    }

    fun onPageSupportInvisible() {
    }

    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // Opened hides the root view with alpha 0; closed restores alpha 1.
        onRootView().alpha = run { if (mOpenedStatus) 0F else 1F }
    }
}
