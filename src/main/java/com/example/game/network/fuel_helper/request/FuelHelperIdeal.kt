/*
 * Factory contract for request builders. Each method takes a URL and returns the creator for one
 * HTTP verb or body style, and callers chain parameters on that creator before sending.
 */
package com.example.game.network.fuel_helper.request

import com.example.game.network.fuel_helper.creator.FuelUpLoadMultiCreator
import com.example.game.network.fuel_helper.creator.FuelDeleteCreator
import com.example.game.network.fuel_helper.creator.FuelDownloadCreator
import com.example.game.network.fuel_helper.creator.FuelGetCreator
import com.example.game.network.fuel_helper.creator.FuelPostCreator
import com.example.game.network.fuel_helper.creator.FuelPostRawCreator
import com.example.game.network.fuel_helper.creator.FuelPutCreator
import com.example.game.network.fuel_helper.creator.FuelPutRawCreator
import com.example.game.network.fuel_helper.creator.FuelUpLoadCreator

interface FuelHelperIdeal {
    fun delete(url: String): FuelDeleteCreator
    fun download(url: String): FuelDownloadCreator
    fun getReq(url: String): FuelGetCreator
    fun post(url: String): FuelPostCreator
    fun postRaw(url: String): FuelPostRawCreator
    fun put(url: String): FuelPutCreator
    fun putRaw(url: String): FuelPutRawCreator
    /**
     * upLoadMulti returns a FuelUpLoadMultiCreator, which sends all of its added files in one
     * multipart POST.
     */
    fun upLoadMulti(url: String): FuelUpLoadMultiCreator
    fun upload(url: String): FuelUpLoadCreator
}
