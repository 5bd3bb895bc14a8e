/*
 * Keeps one shared logged-in AuthUser for the process, created on first getInstance call.
 */
package com.drarerix.numb.mythic.wouns.variables.models

class AuthInfoHolder private constructor(){
    private var mAuthUser : AuthUser? = null
    set(value) {
        field = value
        // Setting a user immediately derives its private token.
        value?.refreshToken()
    }

    var logInUser : AuthUser?
        get() = mAuthUser
        set(user) {
            mAuthUser = user
        }

    companion object{
        private var mHolder : AuthInfoHolder? = null

        @JvmStatic
        fun getInstance() : AuthInfoHolder = mHolder ?: AuthInfoHolder().also { mHolder = it }
    }
}
