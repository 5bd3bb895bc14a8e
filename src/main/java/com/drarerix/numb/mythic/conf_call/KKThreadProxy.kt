/*
 * Keeps the shared configurator filled from server requests in a fixed chain. getGameApi sends the
 * API request only when no API setting is stored, and moves on to getGameConfig after a success or
 * when the setting is already there. getGameConfig requests the config only while no background is
 * stored, and requests the badges on every call while logged in. refreshToken runs on its own
 * path, guarded by two configurator flags: one for a request in flight and one for a finished
 * check. All results are stored through Numb.getConfigurator().
 */
package com.drarerix.numb.mythic.conf_call

import android.app.Activity
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.opening.floatmanager.FloatManager
import com.drarerix.numb.mythic.wouns.utils.GameConfigBean
import com.drarerix.numb.mythic.wouns.utils.MenuButtonReadSatuWrapper
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager
import com.drarerix.numb.mythic.wouns.variables.VarPath
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser
import com.drarerix.numb.mythic.wouns.variables.models.GameApiModel

/**
 * Background fetches of the SDK's shared state: the game API settings (/api), the game config
 * (/config), the user-centre badges (/menuRed) and the stored user's token (/token).
 */
object KKThreadProxy {

    /**
     * Stops overlapping API requests. It is cleared in the callback before success is checked, so
     * a failed request lets the next call retry.
     */
    private var isGameApiRunning = false

    /**
     * Fetches what is still missing. The "GameApi" callback hears of a new /api result and "BgView"
     * of a loaded config.
     */
    @JvmStatic
    fun getGameApi(activity: Activity?) {
        // A call made while a request is pending returns at once, without the config or badge
        // fetches.
        if (isGameApiRunning) return
        val holder = Numb.getConfigurator()
        if (holder.getGameApiUrl() != null) {
            getGameConfig()
            return
        }
        isGameApiRunning = true
        VarPath.API.post().asyncObj(null, ModulesClazz(GameApiModel::class.java)) { call ->
            isGameApiRunning = false
            call.success { model ->
                holder.withGameApiUrl(model)
                CallbackManager.getInstance().getCallback("GameApi")?.executeCallback(model)
                // The config and badge fetches only follow a successful answer; a failure ends the
                // chain.
                getGameConfig()
            }
        }
    }

    private fun getGameConfig() {
        val holder = Numb.getConfigurator()
        // A failed config request leaves the background null, so the next call tries again.
        if (holder.getGameBackground() == null) {
            VarPath.config.post().asyncObj(null, ModulesClazz(GameConfigBean::class.java)) { call ->
                call.success { bean ->
                    holder.withGameBackground(bean)
                    CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
                }
            }
        }
        // Logged-out users get no badge request. Otherwise it is sent on every call, even when the
        // config request was skipped.
        if (AuthInfo.isLoginOut()) return
        VarPath.MENU_READ.post().asyncObj(null, ModulesClazz(MenuButtonReadSatuWrapper::class.java)) { call ->
            call.success { wrapper ->
                holder.withGameMsgRead(wrapper)
            }
        }
    }

    /**
     * Checks the stored user's token once a session (a fresh login counts as checked). The answer
     * replaces the stored user; code 400 logs the user out.
     */
    @JvmStatic
    fun refreshToken(activity: Activity?) {
        val holder = Numb.getConfigurator()
        if (AuthInfo.isLoginOut()) return
        // getInitReFreshToken marks a request in flight and getReFreshTokenOver marks the check
        // done; either one blocks a new request.
        if (holder.getReFreshTokenOver() || holder.getInitReFreshToken()) return
        holder.withInitReFreshToken(true)
        // The stored user is read before sending so its login type can be copied onto the answer,
        // or empty if no user was stored.
        val oldUser = AuthInfo.getLogInUser()
        VarPath.TOKEN.post()
            .addParam("uid", AuthInfo.getUserid())
            .addParam("token", AuthInfo.getToken())
            .asyncObj(null, ModulesClazz(AuthUser::class.java)) { call ->
                holder.withInitReFreshToken(false)
                call.success { user ->
                    user.mLogInType = oldUser?.mLogInType ?: ""
                    AuthInfo.saveLogInUser(user)
                    holder.withReFreshTokenOver(true)
                    // The float icon levels and the notice text are refreshed from the new user.
                    FloatManager.getInstance().setFloat(user.vipIndex, user.mYz)
                    FloatManager.getInstance().setNotice(user.notice)
                }
                call.failure { error ->
                    if (error.code == 400) {
                        holder.withReFreshTokenOver(true)
                        Numb.userEvent().userClear(activity)
                    }
                }
            }
    }
}
