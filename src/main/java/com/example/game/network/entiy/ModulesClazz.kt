package com.example.game.network.entiy

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Parses the data of a reply into the given type.
 */
open class ModulesClazz<out T>(private val type: Type) : Deserializable<T> {
    constructor(clazz: Class<T>) : this(clazz as Type)

    override fun onDeserialize(gson: Gson, json: String): T = gson.fromJson(json, type)
}
