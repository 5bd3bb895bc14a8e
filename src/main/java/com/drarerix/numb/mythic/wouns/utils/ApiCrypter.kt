package com.drarerix.numb.mythic.wouns.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The request/response cipher: AES/CBC/PKCS5Padding, key and iv are the UTF-8 bytes of the given
 * strings (32 and 16 characters), cipher text is Base64.
 */
object ApiCrypter {

    private fun cipher(mode: Int, key: String, iv: String): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return cipher
    }

    @JvmStatic
    fun encrypt(plain: String, key: String, iv: String): String {
        val bytes = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Null or empty text decrypts to "".
     */
    @JvmStatic
    fun decrypt(data: String?, key: String, iv: String): String {
        if (data.isNullOrEmpty()) return ""
        val bytes = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT))
        return String(bytes, Charsets.UTF_8)
    }
}
