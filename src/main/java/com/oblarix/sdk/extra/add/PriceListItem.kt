/*
 * One price option parsed from JSON, whose nullable fields are turned into non-null order data by
 * substituting empty strings.
 */
package com.oblarix.sdk.extra.add

import com.google.gson.annotations.SerializedName

data class PriceListItem(
    @SerializedName("description") val description: String?,
    @SerializedName("discount_info") val discountInfo: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("is_default") val isDefault: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("old_price") val oldPrice: String?,
    @SerializedName("period_type") val periodType: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("product_id") val productId: String? = null,
    var mVipInfo: VipInfo?,
) {
    /**
     * Builds the pay parameters in this fixed argument order; each missing field becomes an empty
     * string, and currency comes from mVipInfo, which has no SerializedName and may be null.
     */
    fun createVipPayOderInfo(): VipSwapParam {
        return VipSwapParam(
            toData(),
            productId ?: "",
            toOrder(),
            price ?: "",
            name ?: "",
            mVipInfo?.currency ?: "",
        )
    }

    fun toData() = id ?: ""

    /**
     * Order key derived from the id: id "12" gives "vip_data_12", a null id gives "vip_data_".
     */
    fun toOrder() = "vip_data_${toData()}"
}
