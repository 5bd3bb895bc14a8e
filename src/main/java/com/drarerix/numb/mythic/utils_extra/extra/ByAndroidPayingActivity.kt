/*
 * Screen that takes a JSON payment request in its "data" extra, reads payType and the nested
 * dataJson order, and branches on its mode. Any exception while parsing ends the screen with a
 * false PayWebViewResult. A result from an activity it launched is passed back unchanged.
 */
package com.drarerix.numb.mythic.utils_extra.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity

import org.json.JSONObject

/**
 * 原生支付充值页面
 */
class ByAndroidPayingActivity : NBaseActivity() {

    companion object {

        private const val TAG = "ByAndroidPayingActivity"
        @JvmStatic
        fun createIntent(context: Context, string: String): Intent {
            val intent = Intent(context, ByAndroidPayingActivity::class.java)
            intent.putExtra("data", string)
            return intent
        }

    }

    private var mPayType = ""


    private fun parseData(parameter: String) {

        val jsonObject = JSONObject(parameter)
        // A missing payType leaves mPayType empty rather than throwing.
        mPayType = jsonObject.optString("payType")
        // "dataJson" is the order JSON as a string. Throws if it is missing or not JSON; onCreate
        // catches this and reports a false result.
        val dataJson = JSONObject(jsonObject.getString("dataJson"))

        // optString returns a non-null fallback here, so the elvis never changes the branch; for
        // example, mode "heepay" builds a PaymentInfo from tokenId, agentId and order.
        when(dataJson.optString("mode") ?: "") {
            "alipay" -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
            }
            "zfypay" -> {
                val tag = dataJson.optString("signature")
                val orderNumber = dataJson.optString("order")
                // Unlike the other fields, info must itself be a JSON string; if it is missing or
                // malformed this throws and onCreate reports false.
                val info = JSONObject(dataJson.optString("info"))
                val appid = info.optString("appid")
                val clientIp = info.optString("clientIp")
                val subject = info.optString("subject")
                val amount = info.optInt("amount")
                val body = info.optString("body")
                val notifyUrl = info.optString("notifyUrl")
                val appinfo = info.optString("appinfo")
                val payChannelId = info.optString("payChannelId")
                val version = info.optString("version")

            }
            "heepay" -> {
                val info = PaymentInfo()
                info.tokenID = dataJson.optString("tokenId")
                info.agentId = dataJson.optString("agentId")
                info.billNo = dataJson.optString("order")
                startHeePayServiceJar(info)
            }
            "miniprogram" -> {
            }
            else -> {
                // An unknown or empty mode closes the screen without calling setResult.
                finish()
            }
        }
    }

    private fun startHeePayServiceJar(mPaymentInfo : PaymentInfo) {
    }


    private fun doAlipay(pay_param: String) {
    }



    /**
     * Always answers RESULT_OK; success or failure travels only in the PayWebViewResult boolean
     * extra.
     */
    private fun onResult(flag : Boolean) {
        val intent = Intent()
        intent.putExtra("PayWebViewResult", flag)
        setResult(RESULT_OK, intent)
        finish()
    }



    /**
     * Forwards whatever Intent the launched activity returned as this screen's RESULT_OK result,
     * whatever the requestCode or resultCode.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(RESULT_OK , data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getStringExtra("data")


        try {
            // A missing extra becomes an empty string, which JSONObject rejects, so it reaches the
            // catch and reports false.
            parseData(data ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(false)
        }

    }
}
