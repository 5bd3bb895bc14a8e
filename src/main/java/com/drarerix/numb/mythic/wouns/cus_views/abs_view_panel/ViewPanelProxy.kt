/*
 * Contract for stackable panels; every method has an empty default, so implementers override only
 * what they use.
 */
package com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel

interface ViewPanelProxy : ViewPanelLifecycleOb {

    /**
     * 添加到最后
     */
    fun addToParent(mProxy: ViewPanelProxy? = null) {

    }

    fun addToParent(mPreView: ViewPanelView? = null) {

    }

    /** 有下层布局
     */
    fun onReViews() {
    }

    /**
     *  ** 有下层布局--先移除拿来dialog中的布局 直接销毁下一层布局 再销毁当前层布局
     */
    fun removeAllFromParent() {
    }

    /**  有下层布局--先移除拿来dialog中的布局 只销毁当前层布局
     */
    fun removeFromParent(){

    }
}
