/*
 * Abstract base for a request to one URL: urlPath() passes the URL through FuelHelper's wrapper,
 * and params() returns the parameters, encrypted when FuelHelper supplies an encrypter. With an
 * Activity context, the async methods show a JPlayLoader dialog whose cancel aborts the current
 * mCall. The suspend path runs the subclass's onAwaitObj through callRequest, so thrown errors
 * come back as error results. The state shared across these methods is isHideLoading, mCall and
 * param; once hideLoading() has run, cancel callbacks from the dialog are ignored.
 */
package com.example.game.network.fuel_helper.creator

import android.app.Activity
import android.content.Context
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.entiy.StringModulesClazz
import com.example.game.network.fuel_helper.FuelHelper
import com.example.game.network.fuel_helper.request.FuelRequest
import com.example.game.network.loader.JPlayLoader
import kotlinx.coroutines.CancellationException
import retrofit2.Call

/**
 * The methods' own type parameter T is separate from the class's T.
 */
abstract class FuelCreator<T>(protected open val url: String) : FuelRequest<T> {
    /**
     * Set only by hideLoading() and never reset here, so after that no cancel listener acts.
     */
    private var isHideLoading = false
    /**
     * Raw request parameters; params() returns this map or an encrypted map built from it.
     */
    protected open val param = mutableMapOf<String, Any>()

    /**
     * The call that a dialog cancel aborts; the cancel path sets it to null afterwards.
     */
    protected open var mCall: Call<String>? = null

    /**
     * StringModulesClazz(ignore) makes the result type String.
     */
    final override fun asyncJsonString(context: Context?, ignore: Boolean, mHandler: ResultJavaHandler<String>) {
        asyncObj(context, StringModulesClazz(ignore), mHandler)
    }

    final override fun asyncJsonString(context: Context?, ignore: Boolean, mHandler: ResultCall<String, FuelError>.(ResultCall<String, FuelError>) -> Unit) {
        asyncObj(context, StringModulesClazz(ignore), mHandler)
    }

    /**
     * A non-Activity context shows no dialog, so nothing here can cancel mCall.
     */
    override fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<out T>, mHandler: ResultJavaHandler<T>) {
        if (context is Activity) {
            JPlayLoader.showLoading(context, object : JPlayLoader.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        // With no call in progress, a cancel from the dialog has nothing to abort.
                        val mCallTemp = mCall ?: return
                        if (!mCallTemp.isCanceled && mCall != null) {
                            // The cancelled call reports cancel() through its own callback, once.
                            mCall?.cancel()
                            // Clearing mCall makes this path run at most once per call.
                            mCall = null
                        }
                    }
                }
            })
        }
    }

    /**
     * Same dialog-and-cancel behaviour as the ResultJavaHandler overload.
     */
    override fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<out T>, mHandler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit) {
        if (context is Activity) {
            JPlayLoader.showLoading(context, object : JPlayLoader.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        val mCallTemp = mCall ?: return
                        if (!mCallTemp.isCanceled && mCall != null) {
                            mCall?.cancel()
                            mCall = null
                        }
                    }
                }
            })
        }
    }

    final override suspend fun awaitJsonString(context: Context?, ignore: Boolean): ResultCall<String, FuelError>
            = awaitObj(context, StringModulesClazz(ignore))

    /**
     * Errors thrown by onAwaitObj reach the caller as ResultCall.error, not as exceptions.
     */
    final override suspend fun <T> awaitObj(context: Context?, mClazz: ModulesClazz<out T>): ResultCall<out T, FuelError> {
        return callRequest { onAwaitObj(context, mClazz) }
    }

    /**
     * Without an override, awaiting gives a cancel result and sends no request.
     */
    protected open suspend fun <T> onAwaitObj(context: Context?, mClazz: ModulesClazz<out T>)
            : ResultCall<out T, FuelError> = ResultCall.cancel()

    private fun urlWrapper(url: String?): String {
        // A null url is wrapped as an empty string.
        return FuelHelper.getInstance().getUrlWrapper(url ?: "")
    }

    /**
     * Leaves the cancel action to the caller's lambda instead of touching mCall.
     */
    private fun withLoading(context: Context?, mOnCancelListener: () -> Unit) {
        if (context is Activity) {
            JPlayLoader.showLoading(context, object : JPlayLoader.OnCancelListener {
                override fun onCanceled() {
                    if (!isHideLoading) {
                        mOnCancelListener()
                    }
                }
            })
        }
    }

    // Any failure of the call is turned into an error result instead of being thrown; the calling
    // coroutine's cancellation is passed on
    private suspend fun <T> callRequest(call: suspend () -> ResultCall<out T, FuelError>): ResultCall<out T, FuelError> {
        return try {
            call()
        } catch (e: CancellationException) {
            // Rethrown so the coroutine still cancels instead of returning an error result.
            throw e
        } catch (e: Throwable) {
            // An exception with no message gives an error with an empty msg.
            ResultCall.error(FuelError(msg = e.message ?: ""))
        }
    }

    override fun urlPath(): String = urlWrapper(url)

    // A Kotlin handler gets the result as its receiver and as its argument.
    protected operator fun <R> (ResultCall<R, FuelError>.(ResultCall<R, FuelError>) -> Unit).invoke(result: ResultCall<R, FuelError>) =
        this(result, result)

    protected open fun hideLoading() {
        // Set before the dialog stops, so any onCanceled that comes later does nothing.
        isHideLoading = true
        JPlayLoader.stopLoading()
    }

    override fun params(): Map<String, Any> {
        val paramsEncrypt = FuelHelper.getInstance().getParamsEncrypt()
        if (paramsEncrypt == null) {
            // With no encrypter, the mutable param map itself is returned.
            return param
        }
        return paramsEncrypt.onEncrypt(url, param)
    }
}
