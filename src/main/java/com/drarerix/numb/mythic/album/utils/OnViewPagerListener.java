package com.drarerix.numb.mythic.album.utils;

/**
 * 滑动或者切换状态时的监听
 */
public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onInitComplete();
    /**
     * 释放当前位置的视频
     *
     * @param isNext       是否是滑动到下一个视频释放的,true:下一个, false:上一个
     * @param position     当前位置
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 滑动到了当前位置
     *
     * @param position 当前位置
     * @param isBottom 是否滑动到了底部
     */
    void onPageSelected(int position, boolean isBottom);
}
