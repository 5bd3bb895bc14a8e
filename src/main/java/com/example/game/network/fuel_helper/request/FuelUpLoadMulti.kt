/*
 * Adds upload files, singly or as a nullable list, by File or path; each returns R.
 */
package com.example.game.network.fuel_helper.request

import java.io.File

interface FuelUpLoadMulti<R> {
    fun file(mFile: File): R
    fun file(file: String): R
    fun files(mFiles: List<File>?): R
    fun filesStr(mFiles: List<String>?): R
}
