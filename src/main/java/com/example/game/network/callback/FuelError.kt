/*
 * A request error: a code, -1 by default, and a message, empty by default.
 */
package com.example.game.network.callback

data class FuelError(val code: Int = -1, val msg: String = "")
