package com.drarerix.numb.mythic.wouns.swap;

/**
 * desc   : 充值数据回调方法
 */
public interface OnSwapListener {

    /**
     * 显示/隐藏进度对话框
     */
    void onShowDialog(boolean isShow);

    /**
     * 充值结果
     *
     * @param isPaySuccess 是否成功
     * @param message   结果信息
     */
    void onResult(boolean isPaySuccess, String message);

    /**
     * 关闭充值界面过程
     */
    void onVanish();
}
