/*
 * Lazily made shared instance whose event methods each write one debug log line with their
 * arguments under a single tag, through LogUtils.
 */
package com.drarerix.numb.mythic.utils_extra.instrue

import com.blankj.utilcode.util.LogUtils

/**事件上报*/
class AnalyticsEventUtil private constructor() {

    companion object {
        private const val TAG = "AnalyticsEventUtil"
        private var sInstance: AnalyticsEventUtil? = null

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            // Created on the first call and reused after that.
            return sInstance ?: AnalyticsEventUtil().also { sInstance = it }
        }
    }

    /**创建角色*/
    fun createRoleEvent() {
        LogUtils.dTag(TAG, "createRole")
    }

    /**角色等级*/
    fun roleEvent(level: Int) {
        LogUtils.dTag(TAG, "roleLevel $level")
    }

    /**下单*/
    fun appsFlyerAnalyticsOrder(payId: String?, money: String?, payType: String?, uId: String?) {
        // Null arguments appear as "null" in the line.
        LogUtils.dTag(TAG, "order $payId $money $payType $uId")
    }

    /**领取礼包*/
    fun platformPackageEvent(id: String?) {
        LogUtils.dTag(TAG, "package $id")
    }
}
