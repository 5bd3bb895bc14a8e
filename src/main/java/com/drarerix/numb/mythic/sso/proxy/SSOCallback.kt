/*
 * Callback that receives the logged-in user as a string on success.
 */
package com.drarerix.numb.mythic.sso.proxy

interface SSOCallback {
    // 通知游戏账号已登录
    fun onLoginSuccess(res: String)
}
