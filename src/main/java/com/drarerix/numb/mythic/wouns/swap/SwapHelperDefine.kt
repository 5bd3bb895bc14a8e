/*
 * Declares what a payment helper offers, from init and listener setup to fetching channels,
 * paying, querying past orders and cleanup.
 */
package com.drarerix.numb.mythic.wouns.swap

import android.app.Activity
import android.content.Context
import com.drarerix.numb.mythic.wouns.swap.swap_param.SwapParam

interface SwapHelperDefine<N> {

  fun getPlayResListener(): OnSwapListener?

  fun setPlayResultListener(playResultListener: OnSwapListener?)

  fun isImmediacyToPay(): Boolean

  fun init(activity: Activity?)

  /**
   * Reports results through mISuccess with an N value, or through mIError with a code and a
   * message.
   */
  fun getPayListChanel(
    mParam: SwapParam?,
    mISuccess: (nSwapBean: N) -> Unit,
    mIError: (code: Int, mError: String) -> Unit)

  fun toPay(mContext: Context?, mParam: SwapParam?)

  fun onDestroy()

  fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean)

  fun onPayIngVersion(mVersion: Int)

}
