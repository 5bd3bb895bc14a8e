package com.example.game.network.entiy

/**
 * Keeps the data as its JSON text; with ignore, empty data still succeeds.
 */
class StringModulesClazz(val ignore: Boolean) : ModulesClazz<String>(String::class.java)
