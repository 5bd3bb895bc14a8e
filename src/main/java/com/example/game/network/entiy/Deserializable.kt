/*
 * Turns a JSON string into a T, using the Gson instance it is given.
 */
package com.example.game.network.entiy

import com.google.gson.Gson

interface Deserializable<out T> {
    fun onDeserialize(gson: Gson, json: String): T
}
