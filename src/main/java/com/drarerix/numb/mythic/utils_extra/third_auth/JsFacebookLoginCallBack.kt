/*
 * Receives a Facebook login outcome: cancellation, an error message, or the resolved AuthData.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData

interface JsFacebookLoginCallBack {

    fun onCancel()


    fun onError(message: String?)


    fun onSuccess(authData: AuthData)


}
