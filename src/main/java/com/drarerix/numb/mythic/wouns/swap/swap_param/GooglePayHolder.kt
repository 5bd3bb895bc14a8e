/*
 * Lazily creates one shared GooglePayHolder that carries a single mutable flag,
 * toQueryGooglePayOrder, which starts as true.
 */
package com.drarerix.numb.mythic.wouns.swap.swap_param

class GooglePayHolder private constructor() {

    companion object {
        @JvmStatic
        val instance: GooglePayHolder
            get() {
                if (mInstance != null) {
                    return mInstance!!
                }
                mInstance = GooglePayHolder()
                return mInstance!!
            }

        private var mInstance: GooglePayHolder? = null
    }

    var toQueryGooglePayOrder = true
}
