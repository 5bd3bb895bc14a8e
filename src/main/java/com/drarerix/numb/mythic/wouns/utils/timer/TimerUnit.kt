/*
 * Enum of timer units, holding just one constant, Second.
 */
package com.drarerix.numb.mythic.wouns.utils.timer

enum class TimerUnit {
    Second;
}
