/*
 * A Retrofit interface that mirrors FuelService with suspend functions, so each call returns the
 * body directly, or throws, instead of handing back a Call. Each method takes its full target
 * through @Url. The form verbs send a field map, DELETE and GET put the map into the query string,
 * and the multipart calls send string parts alongside file parts. @JvmSuppressWildcards keeps
 * Map<String, Any> from being seen as a wildcard type, which Retrofit would reject.
 */
package com.example.game.network.fuel_helper.service

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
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
 * FuelService as suspend functions.
 */
@JvmSuppressWildcards
interface FlowService {
    /**
     * With FormUrlEncoded and FieldMap, each map value is written into the form body as its string
     * form.
     */
    @FormUrlEncoded
    @POST
    suspend fun post(@Url url: String, @FieldMap map: Map<String, Any>): String?

    @POST
    suspend fun postRaw(@Url url: String, @Body body: RequestBody): String?

    @FormUrlEncoded
    @PUT
    suspend fun put(@Url url: String, @FieldMap map: Map<String, Any>): String?

    @PUT
    suspend fun putRaw(@Url url: String, @Body body: RequestBody): String?

    @DELETE
    suspend fun delete(@Url url: String, @QueryMap map: Map<String, Any>): String?

    @GET
    suspend fun get(@Url url: String, @QueryMap map: Map<String, Any>): String?

    @Multipart
    @POST
    suspend fun upload(@Url url: String, @PartMap map: Map<String, String>, @Part part: MultipartBody.Part): String?

    @Multipart
    @POST
    suspend fun uploadMore(@Url url: String, @PartMap map: Map<String, String>, @Part parts: List<MultipartBody.Part>): String?

    @Streaming
    @GET
    suspend fun download(@Url url: String, @QueryMap map: Map<String, Any>): ResponseBody?
}
