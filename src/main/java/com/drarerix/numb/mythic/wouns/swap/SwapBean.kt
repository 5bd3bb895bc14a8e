/*
 * Describes payment methods. The base payTypeName is empty, and list items parsed by Gson return
 * their payType.
 */
package com.drarerix.numb.mythic.wouns.swap

import com.google.gson.annotations.SerializedName

open class SwapBean {
  companion object {
    const val googlePaying = "gopay"
  }

  open val payTypeName: String
    get() {
      return ""
    }

  /**
   * Every parameter has a default, so missing JSON fields keep empty strings.
   */
  open class NorSwapBeanListItem(
    @SerializedName("payImg") open val payImg: String = "",
    @SerializedName("payName") open val payName: String = "",
    @SerializedName("payType") open val payType: String = "",
    @SerializedName("payIsHalf") open val payIsHalf: String = "",
  ) : SwapBean() {
    override val payTypeName: String
      get() = payType
  }
}
