/*
 * Builder step that stores a raw string on the request and returns the builder.
 */
package com.example.game.network.fuel_helper.request

interface FuelJsonStr<R> {
    fun withRaw(mRaw: String): R
}
