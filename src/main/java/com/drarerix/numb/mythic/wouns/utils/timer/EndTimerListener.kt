/*
 * Called once on the main thread when TimerDelegate passes its duration.
 */
package com.drarerix.numb.mythic.wouns.utils.timer

interface EndTimerListener {
    fun onTheEnd()
}
