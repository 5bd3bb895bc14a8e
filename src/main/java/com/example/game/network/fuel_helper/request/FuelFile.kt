/*
 * Builder step that attaches a file, given either as a File or as a path.
 */
package com.example.game.network.fuel_helper.request

import java.io.File

interface FuelFile<R> {
    fun file(mFile: File): R
    fun file(file: String): R
}
