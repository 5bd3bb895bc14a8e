/*
 * Names the entries of VarHolder's configuration map, each read or written under one constant.
 */
package com.drarerix.numb.mythic.wouns.variables

enum class VarHolderKeys {
    CONFIG_READY,
    GameId,
    GameKey,
    GameBaseUrlCrypt,
    GameBaseUrl,
    GameLoadingLayout,
    GameRequestWaiting,
    GameApiUrl,
    GameBackground,
    GameMsgRead,
    ApiInterceptor,
    COOKIEJAR,
    InitReFreshToken,
    ReFreshTokenOver,
}
