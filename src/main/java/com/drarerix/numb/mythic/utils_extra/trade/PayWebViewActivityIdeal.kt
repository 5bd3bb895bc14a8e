/*
 * Declares one callback, pageBack, with no arguments and no result.
 */
package com.drarerix.numb.mythic.utils_extra.trade

interface PayWebViewActivityIdeal {
    fun pageBack()
}
