package com.drarerix.numb.mythic.utils_extra.extra

/**
 * Order data handed to the native (heepay) pay screen.
 */
class PaymentInfo {
    var tokenID: String? = null
    var agentId: String? = null
    var billNo: String? = null
}
