/*
 * Runs a callback periodically on the main thread, through one lazily created shared instance.
 * interval starts a single daemon Timer that fires at once and then every milliSeconds, and each
 * tick posts the current wall-clock time to the callback. Further interval calls are ignored until
 * cancel stops the timer and clears the flag.
 */
package com.drarerix.numb.mythic.utils_extra.instrue.rx_timer

import androidx.arch.core.executor.ArchTaskExecutor
import com.drarerix.numb.mythic.initiate.Numb
import java.util.Timer
import java.util.TimerTask

class RxTimer private constructor() {

    companion object {
        private var mRxTimer: RxTimer? = null

        private const val TAG = "RxTimer"

        @JvmStatic
        fun getInstance(): RxTimer = when (val curInstance = mRxTimer) {
            null -> RxTimer().also {
                mRxTimer = it
            }

            else -> curInstance
        }
    }

    private var isInterval = false
    private var timer : Timer? = null

    // 取消正在计时的任务
    fun cancel() {
        isInterval = false
        timer?.cancel()
        timer = null
    }

    /**
     * @param milliSeconds 毫秒数
     * @param call 回调
     */
    fun interval(milliSeconds: Long, call: (Long) -> Unit) {
        if (isInterval){
            return
        }
        isInterval = true
         // The second argument makes the timer thread a daemon, so it does not keep the process
         // alive, and the game id tags the thread name.
         Timer("RxTimer_${Numb.getConfigurator().getGameId().toString()}",true).also {
            timer = it
        }.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                ArchTaskExecutor.getInstance().executeOnMainThread {
                    call.invoke(System.currentTimeMillis())
                }
            }
        }, 0L, milliSeconds)
    }
}
