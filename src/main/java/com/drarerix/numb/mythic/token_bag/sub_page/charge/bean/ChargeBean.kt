package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

/**
 * /payMain answer: the top-up description and the account types with their amounts.
 */
class ChargeBean {
    var info: ChargeBeanFame? = null
}

class ChargeBeanFame {
    var payDescriptionTitle: String? = null
    var payDescription: String? = null
    var accountTypeList: List<ChargeBeanFameAccountType>? = null

    /** Local state: the selected account type, -1 for none. */
    @Transient
    var accountTypeListIndexOfSelected: Int = -1
}
