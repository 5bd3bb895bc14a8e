/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two hex digits.
 */
package com.drarerix.numb.mythic.wouns.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * 32 lower-case hex digits.
     */
    @JvmStatic
    fun toMd5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
