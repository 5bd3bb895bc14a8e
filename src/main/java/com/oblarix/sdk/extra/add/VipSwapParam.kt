/*
 * Carries the parameters of a VIP payment request. The constructor passes the VIP values into
 * SwapParam's positional slots, along with the user id and token that AuthInfo returns when the
 * object is created. payOrder returns a fixed path.
 */
package com.oblarix.sdk.extra.add

import com.google.gson.GsonBuilder
import com.drarerix.numb.mythic.wouns.swap.swap_param.SwapParam
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.oblarix.sdk.extra.add.helper.Hidden
import com.oblarix.sdk.extra.add.helper.HiddenAnnotationExclusionStrategy

data class VipSwapParam(
    @Hidden val vipData: String,
    @Hidden val productId: String,
    @Hidden val vOder: String,
    @Hidden val vMoney: String,
    @Hidden val vInfo: String,
    @Hidden val vExt: String = ""
) : SwapParam(
    productId,
    vOder,
    "",
    vMoney,
    "",
    "",
    "",
    vInfo,
    vExt,
    "",
    AuthInfo.getUserid(),
    AuthInfo.getToken(),
    false
) {
    override fun payOrder(): String {
        return "/vippay"
    }

    /**
     * The result is copied into a mutable map so that vip_id can be set to vipData, which replaces
     * any vip_id already present.
     */
    override fun toMap(): Map<String, String> {
        // @Hidden fields are left out of the serialized parameters
        return SwapParam.toMap(
            GsonBuilder().setExclusionStrategies(HiddenAnnotationExclusionStrategy()).create().toJson(this)
        ).toMutableMap().apply { set("vip_id", vipData) }
    }
}
