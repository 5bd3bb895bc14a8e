/*
 * Lazily creates one shared holder on first read of instance; its config stays null until
 * assigned.
 */
package com.drarerix.numb.mythic.wouns.utils

/**
 * @des   游戏配置信息持有
 */
class GameConfigHolder private constructor() {

    var config: GameConfigBean? = null

    companion object{

        private var mHolder:GameConfigHolder? = null

        val instance:GameConfigHolder
            get() = mHolder?: GameConfigHolder().apply { mHolder = this }

    }
}
