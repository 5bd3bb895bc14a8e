/*
 * Setters return the same instance for chaining. startTimer then schedules a task on a
 * java.util.Timer thread that rereads these fields on every tick and posts results to the main
 * thread through ArchTaskExecutor. When the duration is passed, the end listener runs and then
 * stopTimer clears every setting, so a reused instance needs its setters called again.
 */
package com.drarerix.numb.mythic.wouns.utils.timer

import androidx.arch.core.executor.ArchTaskExecutor
import java.util.Timer
import java.util.TimerTask

/**
 * Ticks once per second for a set duration, counting up or down, and reports
 * each tick and the end on the main thread.
 */
class TimerDelegate private constructor() {
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Elapsed milliseconds, advanced on the timer thread before each check.
     */
    private var mCounter = 0L
    /**
     * No setter changes this, so the first tick runs at once and already counts one second.
     */
    private var delay = 0L
    private var mDuration = 0L
    private var isOnCountDown = false
    private var mITimerListener: ITimerListener? = null
    private var mEndTimerListener: EndTimerListener? = null


    fun setDuration(duration: Long): TimerDelegate {
        // Seconds to milliseconds: 5 becomes 5000.
        mDuration = duration * COUNT_DOWN_INTERVAL
        return this
    }

    fun setEndTimerListener(mEndTimerListener: EndTimerListener?): TimerDelegate {
        this.mEndTimerListener = mEndTimerListener
        return this
    }

    fun setIsCountDown(isCountDown: Boolean): TimerDelegate {
        isOnCountDown = isCountDown
        return this
    }

    fun setTimerListener(mITimerListener: ITimerListener?): TimerDelegate {
        this.mITimerListener = mITimerListener
        return this
    }

    fun startTimer() {
        // Calling start again while running does nothing.
        if (timer == null) {
            timer = Timer(TimerDelegate::class.java.name)
            val task = object : TimerTask() {
                override fun run() {
                    mCounter += COUNT_DOWN_INTERVAL
                    // With duration 3 (3000 ms), ticks at 1000, 2000 and 3000 report 2, 1, 0
                    // counting down or 1, 2, 3 counting up, and the tick at 4000 ends the timer.
                    // Duration 0 ends on the first tick.
                    if (mCounter > mDuration) {
                        onTheEnd()
                    } else {
                        val intervalDuration = (if (isOnCountDown) {
                            mDuration - mCounter
                        } else {
                            mCounter
                        }) / COUNT_DOWN_INTERVAL
                        onTimer(intervalDuration)
                    }
                }
            }
            timerTask = task
            timer?.schedule(task, delay, COUNT_DOWN_INTERVAL)
        }
    }

    private fun onTheEnd() {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mEndTimerListener?.onTheEnd()
            stopTimer()
        }
    }

    private fun onTimer(counter: Long) {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mITimerListener?.onTimer(counter)
        }
    }

    fun stopTimer() {
        // Ticks already posted to the main thread find the listener null afterwards and do
        // nothing.
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null

        mCounter=0
        delay=0
        mDuration=0
        mITimerListener=null
        mEndTimerListener=null
        isOnCountDown = false

    }

    companion object {

        // tick interval in milliseconds
        const val COUNT_DOWN_INTERVAL = 1000L

        fun newInstance() = TimerDelegate()
    }
}
