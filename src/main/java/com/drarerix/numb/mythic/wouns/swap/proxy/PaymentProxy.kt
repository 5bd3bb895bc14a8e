/*
 * Lazily creates one shared PaymentProxy that holds a single SwapListener. onPlayingParam stores
 * the listener and returns a new PaymentParamBuilder, getIPayListener reads the listener back, and
 * payingEnd clears it.
 */
package com.drarerix.numb.mythic.wouns.swap.proxy

class PaymentProxy private constructor() {

    companion object {
        @JvmStatic
        val instance: PaymentProxy
            get() {
                if (mInstance != null) {
                    return mInstance!!
                }
                mInstance = PaymentProxy()
                return mInstance!!
            }

        private var mInstance: PaymentProxy? = null
    }

    private var mSwapListener: SwapListener? = null

    fun getIPayListener(): SwapListener? {
        return mSwapListener
    }

    fun onPlayingParam(swapListener: SwapListener?): PaymentParamBuilder {
        this.mSwapListener = swapListener
        return PaymentParamBuilder()
    }


    fun payingEnd() {
        mSwapListener = null
    }

}
