package com.drarerix.numb.mythic.wouns.utils

/**
 * Base request-parameter encryptor: hands the parameters on as they are. Subclasses add the
 * envelope (see GameParamDecrypt).
 */
open class JueParamDecrypt {

    open fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any> = param

    open fun generateKey(tag: String): String = tag

    /**
     * Characters a generated key is drawn from.
     */
    fun getSource(): String = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
}
