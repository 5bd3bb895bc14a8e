/*
 * Runs a payment from an order request to a result callback. toPay stores the SwapParam. The
 * "custom" type opens a web page built from the param's fields. Any other type posts an order,
 * keeps the JSON reply and sends it by its mode: to a native pay activity, a web view, an external
 * browser, or to immediate success for "yxpay". Pages started through the shared result launcher
 * report back through the launcher's callback, which turns their extras into OnSwapListener calls.
 * setPlayResultListener must come before toPay for results to reach anyone, and onDestroy clears
 * the per-payment state.
 */
package com.drarerix.numb.mythic.utils_extra.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils_extra.extra.ByAndroidPayingActivity
import com.drarerix.numb.mythic.utils_extra.instrue.AnalyticsEventUtil
import com.drarerix.numb.mythic.utils_extra.trade.model.PayBeanList
import com.drarerix.numb.mythic.utils_extra.trade.ui.PayWebViewActivityPanel
import com.drarerix.numb.mythic.wouns.swap.OnSwapListener
import com.drarerix.numb.mythic.wouns.swap.SwapHelperDefine
import com.drarerix.numb.mythic.wouns.swap.swap_param.SwapParam
import com.drarerix.numb.mythic.wouns.utils.ToastView
import org.json.JSONObject

class SwapHelper private constructor(): SwapHelperDefine<PayBeanList> {

    companion object{
        /**
         * Besides naming the class, this is the registry key used when the result launcher is
         * registered.
         */
        private const val TAG="PayingViewHolderPayHelper"
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"
        private var mPayHelper:SwapHelper?=null

        /**
         * 获取SwapHelper(单例模式)类
         * */
        @JvmStatic
        fun getInstance(): SwapHelper {
            // Created lazily and reused, so its fields carry over between payments until onDestroy
            // clears them.
            return mPayHelper?:SwapHelper().also { mPayHelper=it }
        }

    }

    /**
     * Registered at most once by onPayResulting and reused for every later launch until onDestroy
     * unregisters it.
     */
    private var mPayResult: ActivityResultLauncher<Intent>?=null
    private var payingToOrder:JSONObject?=null
    private var mParam: SwapParam?=null
    private var mPlayResultListener:OnSwapListener?=null

    /**
     * Returns true only on an exact match, so "alipay" passes and "Alipay" does not. Matching
     * modes go to the native pay activity.
     */
    private fun checkLeve1(payMode:String): Boolean {
        val modes = arrayOf("zfypay","alipay","miniprogram","heepay")
        modes.forEach {
            if (it==payMode) return true
        }
        return false
    }

    /**
     * The launcher is registered first so that the launch below has a launcher. The pay type and
     * the whole order JSON are packed into one JSON string.
     */
    private fun entryAndroidPay(mContext: Context, dataJson:String){

        onPayResulting(mContext)

        val queryMap = hashMapOf(
            "payType" to (mParam?.payType ?:""),
            "dataJson" to dataJson
        )

        val intent = ByAndroidPayingActivity.createIntent(mContext,GsonUtils.toJson(queryMap))
        mPayResult?.launch(intent)
    }

    /**
     * 拉起自定义支付界面(Url内容为链接)
     * */
    private fun onCustomPay(mContext: Context){

        onPayResulting(mContext)

        // onPayResulting has just registered a launcher if none existed, so this returns only if
        // registration left it null.
        mPayResult?:return
        val host= getReq("/conversion?/conversion.html")
        // Every entry of the param's map is appended as a query parameter. A null param adds
        // nothing.
        val uri= host.addParams(mParam?.toMap())
        val url= uri.toUrlString()

        val intent = PayWebViewActivityPanel.createIntent(mContext,"","custom",url,false)
        mPayResult?:return
        mPayResult?.launch(intent)
    }

    /**
     * 处理页面跳转问题
     * @param mContext
     * */
    private fun onParsePay(mContext: Context){

        // Without an order reply there is nothing to route.
        payingToOrder?:return

        // "yxpay" is reported as successful as soon as the order exists, after logging an
        // analytics order event, and no page opens.
        if ("yxpay" == mParam?.payType){
            AnalyticsEventUtil.getInstance().appsFlyerAnalyticsOrder(mParam?.payId,mParam?.money,mParam?.payType,mParam?.uId)
            mPlayResultListener?.onResult(true,Numb.getContext().getString(R.string.mythic_str_pay_success_hint))
            return
        }

        // A missing key becomes "". That matches no mode, so neither a page nor a callback
        // follows.
        val mode = payingToOrder?.optString("mode","") ?: ""//支付渠道类型
        val url = payingToOrder?.optString("url","") ?: ""//mode对应不同类型的链接
        val referer = payingToOrder?.optString("referer","") ?: ""//支付webViewRef

        // This is checked before the when, so the four listed modes never reach the webview or
        // browser branches.
        if (checkLeve1(mode)){
            entryAndroidPay(mContext, payingToOrder.toString())
            return
        }

        when(mode){

            "webview" -> {

                onPayResulting(mContext)

                mPayResult?:return
                val url0: String = url
                val url1 = referer

                // The referer goes in as the first argument and the url as the page to load. The
                // pay type falls back to "" if mParam was cleared.
                val intent = PayWebViewActivityPanel.createIntent(mContext,url1,mParam?.payType ?: "",url0,false)
                mPayResult?.launch(intent)
            }

            "browser" -> {
                // The browser path registers no launcher, so no result callback follows. If no app
                // can open the link, a toast is shown instead.
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                } else ToastView.toastInfo(Numb.getContext(),
                    Numb.getContext().getString(R.string.mythic_str_url_error_and_retry_hint))
            }

        }

    }

    /**
     * 调起支付
     * @param mContext
     * */
    private fun onPay(mContext: Context){
        // The endpoint comes from payOrder(), or "" without a param, and the body fields come from
        // toMap().
        post(mParam?.payOrder() ?: "")
            .addParams(mParam?.toMap())
            .asyncJsonString {
                successRaw(it){ backData ->
                    try {
                        // Bad JSON, or any exception thrown while routing (including the cast in
                        // onPayResulting), reaches the catch and is reported as a data exception.
                        payingToOrder = JSONObject(backData)//传递服务器返回的url
                        onParsePay(mContext)
                    }catch (e:Exception){
                        e.printStackTrace()
                        mPlayResultListener?.onResult(false,mContext.getString(R.string.mythic_data_exception))
                    }
                }
                failure(it){
                    // Failure and cancel both hide the dialog. Failure toasts the server message,
                    // while cancel toasts a generic network error.
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext,it.msg)
                }
                cancel(it){
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext,mContext.getString(R.string.mythic_str_network_connection_exception))
                }
            }
    }

    /**
     * 跳转三方支付库回调处理
     * @param mContext
     * */
    private fun onPayResulting(mContext: Context){
        // The context must be an AppCompatActivity. Any other context throws ClassCastException.
        val activity = mContext as AppCompatActivity
        // Registration happens only while the launcher is null, so the callback keeps the context
        // of the first call until onDestroy.
        mPayResult.let {
            if (it==null){
                mPayResult  = activity.activityResultRegistry
                    .register(TAG, PayIngContact()) { mIntent: Intent ->
                        //两种回调状态值优先级由高到低：PAY_WEB_VIEW_BACK -> PayWebViewResult
                        mIntent.getBooleanExtra("PayWebViewResult",false).apply {
                            // PAY_WEB_VIEW_BACK wins: if it is true, onVanish fires and
                            // PayWebViewResult is ignored. Otherwise true gives the success
                            // message, and false or absent gives the failure message.
                            if (mIntent.getBooleanExtra("PAY_WEB_VIEW_BACK",false)){
                                mPlayResultListener?.onVanish()
                                return@register
                            }
                            val msg = mContext.getString(if (this) R.string.mythic_str_pay_success_hint
                            else R.string.mythic_str_pay_fail_hint)
                            mPlayResultListener?.onResult(this,msg)
                        }
                    }
            }
        }
    }

    override fun getPayListChanel(
        mParam: SwapParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int,String) -> Unit
    ) {
        // money falls back to "". A cancel reaches mIError as code -1 with an empty message.
        post("/payments").addParam("money",mParam?.money ?:"").asyncObj(ModulesClazz(PayBeanList::class.java)) {
            success(it){ backData ->
                mISuccess(backData)
            }
            failure(it) {
                mIError(it.code,it.msg)
            }
            cancel(it) {
                mIError(-1,"")
            }
        }
    }

    override fun getPlayResListener(): OnSwapListener? {
        return mPlayResultListener
    }

    /**
     * Does nothing. The launcher is set up lazily in onPayResulting instead.
     */
    override fun init(activity: Activity?) {
    }

    override fun isImmediacyToPay(): Boolean {
        return false
    }

    /**
     * The listener is kept. The launcher is unregistered so that the next payment registers a new
     * one with its own activity.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.apply {
            unregister()
            mPayResult = null
        }
    }

    override fun onPayIngVersion(mVersion: Int) {
    }

    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {
    }

    override fun setPlayResultListener(playResultListener: OnSwapListener?) {
        mPlayResultListener = playResultListener
    }

    override fun toPay(mContext: Context?, mParam: SwapParam?) {

        mParam?:return

        this.mParam = mParam

        // "custom" skips the order request entirely. The param is stored before the context check,
        // so it stays set even when the context is null.
        if ("custom" == mParam.payType){
            mContext?:return
            onCustomPay(mContext)
            return
        }

        mContext?:return

        onPay(mContext)
    }

    //用于状态回调
    class PayIngContact : ActivityResultContract<Intent, Intent>() {
        /**
         * The intent given to launch is used unchanged.
         */
        override fun createIntent(context: Context, input: Intent) = input
        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            // A null result intent is replaced by an empty one so the callback never receives
            // null. The activity's result code is added under PAYING_CONTACT_RESULT_CODE.
            val mIntent = intent ?: Intent()
            mIntent.putExtra(PAYING_CONTACT_RESULT_CODE,resultCode)
            return mIntent
        }
    }

}
