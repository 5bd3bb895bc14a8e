package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

/**
 * /transferPayList answer: one page of the user's top-up applications.
 */
class StoreExChangeBeanWrapper {
    var list: List<StoreExChangeBean>? = null
    var submitName: String? = null
}

/**
 * One top-up application. status: 0 waiting, 1 done, 2 refused; status_name is its text.
 */
class StoreExChangeBean {
    var order_no: String? = null
    var create_time: String? = null
    var account_name: String? = null
    var content: String? = null
    var money: String? = null
    var status: String? = null
    var status_name: String? = null
}
