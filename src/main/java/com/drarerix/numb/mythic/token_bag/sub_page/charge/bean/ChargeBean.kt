package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

/**
 * /payMain answer: the top-up description and the account types with their amounts.
 */
class ChargeBean {
    var info: ChargeBeanInfo? = null
}

class ChargeBeanInfo {
    var payDescriptionTitle: String? = null
    var payDescription: String? = null
    var accountTypeList: List<ChargeBeanAccountType>? = null

    /** Local state: the selected account type, -1 for none. */
    @Transient
    var accountTypeListIndexOfSelected: Int = -1
}
