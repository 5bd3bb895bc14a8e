/*
 * Gson model for one list entry that adds a "des" string to the base swap item; its constants are
 * the string codes for payment modes.
 */
package com.drarerix.numb.mythic.utils_extra.trade.model

import com.google.gson.annotations.SerializedName
import com.drarerix.numb.mythic.wouns.swap.SwapBean

data class AndroidSwapBeanListItem(
    @SerializedName("des")
    val des: String
) : SwapBean.NorSwapBeanListItem() {
    /**
     * Each constant is a distinct lowercase code, and none of them is read inside this class.
     */
    companion object {
        const val MODEL_PAY_BROWSER = "browser"
        const val MODEL_PAY_WEB_VIEW = "webview"
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"
        const val APPS_FLYER_ORDER = "yxpay"
        const val MODEL_PAY_A_LI_PAY = "alipay"
        const val MODEL_PAY_HEE_PAY = "heepay"
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"
        const val googlePaying = "gopay"
        const val customPay = "custom"
    }
}
