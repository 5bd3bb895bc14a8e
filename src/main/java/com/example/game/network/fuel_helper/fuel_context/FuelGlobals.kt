/*
 * Lazily created singleton whose context property calls Utils.getApp() on every read instead of
 * holding its own reference.
 */
package com.example.game.network.fuel_helper.fuel_context

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Gives the module the application context.
 */
class FuelGlobals private constructor() {
    val context: Context
        get() = Utils.getApp()

    companion object {
        private val mInstance by lazy { FuelGlobals() }

        @JvmStatic
        fun getInstance(): FuelGlobals = mInstance
    }
}
