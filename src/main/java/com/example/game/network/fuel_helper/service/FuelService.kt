/*
 * The Retrofit interface behind the callback-style requests. Each method returns a Call that the
 * creators enqueue and can later cancel: Call<String> for text replies and Call<ResponseBody> for
 * downloads.
 */
package com.example.game.network.fuel_helper.service

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every url is absolute (base URL + path, from the UrlWrapper).
 */
@JvmSuppressWildcards
interface FuelService {
    @FormUrlEncoded
    @POST
    fun post(@Url url: String, @FieldMap map: Map<String, Any>): Call<String>

    @POST
    fun postRaw(@Url url: String, @Body body: RequestBody): Call<String>

    @FormUrlEncoded
    @PUT
    fun put(@Url url: String, @FieldMap map: Map<String, Any>): Call<String>

    @PUT
    fun putRaw(@Url url: String, @Body body: RequestBody): Call<String>

    @DELETE
    fun delete(@Url url: String, @QueryMap map: Map<String, Any>): Call<String>

    @GET
    fun get(@Url url: String, @QueryMap map: Map<String, Any>): Call<String>

    /**
     * upload sends a single file part and uploadMore sends a list of file parts, both next to the
     * string form parts taken from the PartMap.
     */
    @Multipart
    @POST
    fun upload(@Url url: String, @PartMap map: Map<String, String>, @Part part: MultipartBody.Part): Call<String>

    @Multipart
    @POST
    fun uploadMore(@Url url: String, @PartMap map: Map<String, String>, @Part parts: List<MultipartBody.Part>): Call<String>

    @Streaming
    @GET
    fun download(@Url url: String, @QueryMap map: Map<String, Any>): Call<ResponseBody>
}
