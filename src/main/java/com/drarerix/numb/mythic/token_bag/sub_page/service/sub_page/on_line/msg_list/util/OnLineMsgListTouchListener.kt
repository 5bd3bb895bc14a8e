/*
 * Item touch listener that only watches touches on the list. A null PanelSwitchHelper makes it do
 * nothing.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper

/**触摸消息列表时收起键盘或表情面板，不拦截事件*/
class OnLineMsgListTouchListener(private val mHelper: PanelSwitchHelper?) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Acts once per gesture, on its first touch. Returning false leaves scrolling and taps to
        // the list as usual.
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            mHelper?.hookSystemBackByPanelSwitcher()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
