/*
 * Receives each TimerDelegate tick on the main thread, as whole seconds.
 */
package com.drarerix.numb.mythic.wouns.utils.timer

interface ITimerListener {
    fun onTimer(counter: Long)
}
