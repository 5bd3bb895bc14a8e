/*
 * Builds the signed, encrypted request body for API calls. onEncrypt merges device, app, account
 * and role fields with the caller's params into one sorted map. It concatenates the map's values
 * in a random but recorded order to form a signature, then encrypts the map as JSON with a key and
 * IV derived from the game key and game id. generateKey places a tag among randomly picked
 * characters after the game id and appends the tag's index.
 */
package com.drarerix.numb.mythic.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.play_role.GamePartDelegate
import com.drarerix.numb.mythic.wouns.utils.ApiCrypter
import com.drarerix.numb.mythic.wouns.utils.AppInfo
import com.drarerix.numb.mythic.wouns.utils.DeviceUtil
import com.drarerix.numb.mythic.wouns.utils.JueParamDecrypt
import com.drarerix.numb.mythic.wouns.utils.MD5Util
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo

import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.WeakHashMap

class GameParamDecrypt : JueParamDecrypt() {

    override fun generateKey(tag: String): String {
        val sb = StringBuilder(Numb.configurator.getGameId())
        val count = (2..8).random()
        val source = getSource()
        // 随机打乱后取前 count 个字符
        val picked = source.map { it.toString() }.shuffled().subList(0, count).joinToString("")
        val tagIndex = (0 until count).random()
        // Example with count 3, picked "abc", tag "T" and tagIndex 0: reversed "cba" becomes
        // "Tba", and reversing again gives "abT", so the key is the game id plus "abT0". The index
        // counts from the end of the picked characters.
        val replacedStr = picked.reversed().withIndex().map { (index, item) ->
            if (index == tagIndex) tag else item
        }.joinToString("").reversed()
        sb.append(replacedStr).append(tagIndex)
        return sb.toString()
    }

    override fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any> {
        val gson = Gson()
        val map: MutableMap<String, Any> = LinkedHashMap()
        map.putAll(param)
        val rand = (0 until 10).random()
        // rand is itself one of the fields, so the order used travels with the data. An even rand
        // sorts keys ascending and an odd one descending; for example, rand 3 puts "uid" before
        // "token".
        val treeMap = TreeMap<String, Any>(Comparator { lhs: String?, rhs: String? ->
            val left = lhs ?: ""
            val right = rhs ?: ""
            // rand 为偶数时升序，否则降序
            if (rand % 2 == 0) {
                left.compareTo(right)
            } else {
                right.compareTo(left)
            }
        }
        )
        treeMap["rand"] = rand.toString()
        treeMap["aps"] = AppInfo.gameChanel()
        treeMap["device"] = DeviceUtil.getUUID(Numb.context)
        treeMap["idfa"] = DeviceUtils.getUniqueDeviceId()
        /**
         * auth 请求额外携带设备唯一标识
         */
        if (url == "/auth"||url == "/authorize" ) {
            map["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        /**
         * 退出登录后添加
         */
        if (Numb.userEvent().isLogOut()) {
            treeMap["idfaOnly"] = DeviceUtil.getUUID(Numb.context)
            treeMap["is_tourist"] = "1"
        }

        treeMap["app_version_name"] = AppUtils.getAppVersionName()
        treeMap["app_version_code"] = AppUtils.getAppVersionCode().toString()

        treeMap["game"] = Numb.configurator.getGameId() ?: ""
        treeMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        treeMap["imei"] = DeviceUtil.getUUID(Numb.context)
        treeMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        treeMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        treeMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
        treeMap["sdkVersion"] = AppInfo.gameVersion()
        treeMap["key"] = Numb.configurator.getGameKey()
        treeMap["action"] = url
        treeMap["encrypt"] = "1"
        treeMap["uid"] = AuthInfo.getUserid()
        treeMap["token"] = AuthInfo.getToken()
        treeMap["language"] = "${Numb.locale().language}-${Numb.locale().country}"

        // Caller params overwrite fixed fields with the same key, and role info then overwrites
        // both; time is set afterwards, so nothing can replace it.
        for ((key, value) in map) {
            treeMap[key] = value.toString()
        }

        for ((key, value) in GamePartDelegate.getInstance().roleInfo()) {
            treeMap[key] = value.toString()
        }

        treeMap["time"] = (System.currentTimeMillis() / 1000).toString()
        var sb = StringBuilder()

        for (i in (treeMap.entries).toList().withIndex()) {
            Log.d(TAG, "onEncrypt key: ${i.value.key}")
            sb.append(i.value.value as String)
        }
        // Base64.DEFAULT breaks lines every 76 characters, so the newlines are stripped to keep
        // the signature as one string.
        val sign = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT).replace("\n", "")
        // action, key and game take part in the signature but are left out of the encrypted JSON.
        treeMap.remove("action")
        treeMap.remove("key")
        treeMap.remove("game")
        val encryptKey = gson.toJson(treeMap)
        var dataSign = ""
        try {
            val mGameIdCry: String = MD5Util.toMd5(Numb.configurator.getGameId())
            Log.d(TAG, "onEncrypt: mGameIdCry $mGameIdCry")
            // The IV is characters 8 to 24 of the hashed game id, 16 in all. A shorter hash or any
            // exception leaves data empty.
            if (mGameIdCry.length > 24) {
                val md5Key = MD5Util.toMd5(Numb.configurator.getGameKey())
                val iv = mGameIdCry.substring(8, 24)
                dataSign = ApiCrypter.encrypt(encryptKey, md5Key, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "onEncrypt: dataSign " + dataSign)

        // game is sent in clear beside the encrypted data, and sign is the MD5 of the Base64
        // string.
        val result = WeakHashMap<String, Any>()
        result.putAll(
            mapOf(
                "game" to Numb.configurator.getGameId(),
                "sign" to MD5Util.toMd5(sign),
                "data" to dataSign,
            )
        )
        return result
    }


    companion object {
        private const val TAG = "GameParamDecrypt"
    }
}
