/*
 * Models a Gson-parsed account whose identity is only userid: toString, equals and hashCode all
 * use it, so filer and order merge records with the same id. The private token is decrypted from
 * tk with a key derived from game id and device id. It is computed on first token read, or eagerly
 * when assigned to AuthInfoHolder.
 */
package com.drarerix.numb.mythic.wouns.variables.models

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import com.drarerix.numb.mythic.wouns.utils.ApiCrypter
import com.drarerix.numb.mythic.wouns.utils.MD5Util
import com.drarerix.numb.mythic.wouns.variables.VarHolder

data class AuthUser(
    @SerializedName("token") val tk: String? = null,
    @SerializedName("uid") val userid: String? = null,
    @SerializedName("nick") var user: String? = null,
    @SerializedName("notice") val notice: String? = null,
    @SerializedName("tips") val tips: String? = null,
    @SerializedName("vip") val vipIndex: Int = 0,
    @SerializedName("yz") val mYz: Int = 0,
    @SerializedName("yztime") val yzTime: String? = null,
    @SerializedName("edition") val edition: String? = null,
    @SerializedName("version") val version: Int = 0,
    @SerializedName("force") val force: Int = 0,
    @SerializedName("download") val download: String? = null,
    @SerializedName("auth") val auth: Int = 0,
    @SerializedName("openpay") val openPay: Int = 0,
    @SerializedName("info") var infoConfig: InfoConfig? = null,
    @SerializedName("lastLogInTime") var lastLogInTime: Long = 0,//保存登录时间，最近登录过的
    @SerializedName("mLogInType") var mLogInType: String = "",//记住登录时所用的类型
    @SerializedName("mTokenPri") private var mTokenPri: String = "",//用户私密token，用于数据的解析加密
    @SerializedName("isreg") var isReg: Int? = 0 //0 不是注册，1 注册
) {

    val token :String
        get() {
            // An empty mTokenPri means it has not been derived yet, so repeated reads skip
            // decryption.
            if (mTokenPri.isNotEmpty()) return mTokenPri
            refreshToken()
            return mTokenPri
        }

    companion object{
        @JvmStatic
        fun filer(ls : List<AuthUser>) : List<AuthUser>{
            val set = mutableSetOf<String>()
            val listTemp = mutableListOf<AuthUser>()
            ls
                .forEach {
                    // The first occurrence in list order wins; a null userid keys as "null", so
                    // all null-id users collapse into one.
                    if (set.add(it.toString())) {
                        listTemp.add(it)
                    }
                }
            return listTemp//保证用户id的唯一性
        }

        @JvmStatic
        fun order(ls : List<AuthUser>) : List<AuthUser>{
            // Deduplication runs before sorting, so for a repeated id the kept record is the
            // earliest in the input, not the latest login.
            return filer(ls).sortedByDescending { it.lastLogInTime }//根据时间戳排序，由近到远
        }
    }

    override fun equals(other: Any?): Boolean {
        return when(other){
            is AuthUser -> toString() == other.toString()
            else -> false
        }
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    /**
     * A null isReg counts as not registered.
     */
    fun isRegister() = isReg != null && isReg == 1

    /**
     * 由游戏id、设备id与游戏key派生密钥和向量，解密 tk 得到私密token
     */
    fun refreshToken() {
        val gameId = VarHolder.instance.getGameId()
        val md5Base = MD5Util.toMd5(gameId + DeviceUtils.getUniqueDeviceId())
        // The key is the reversed MD5 string of game id concatenated with the device id.
        val key = StringBuilder(md5Base).reverse().toString()

        val keyPri = MD5Util.toMd5(VarHolder.instance.getGameKey())
        val keyTemp = StringBuilder(keyPri).reverse().toString()
        // Takes 16 characters starting at index 12 of the reversed game-key digest, so that string
        // must be at least 28 characters or substring throws.
        val iv = keyTemp.substring(12, 12 + 16)
        mTokenPri = ApiCrypter.decrypt(tk, key, iv)
    }

    override fun toString(): String {
        return userid.toString()
    }
}
