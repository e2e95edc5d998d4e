/*
 * Retrofit endpoints: a version list resolved against the base URL, and a download whose full
 * address is given per call.
 */
package de.lorbetor.ucsiflasher.api.online.data

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface UcsiFirmwareApi {

    @GET("./versions.json")
    @Headers("Content-Type: application/json")
    fun getFirmwareVersion() : Single<UcsiFirmwareListAdapters>


    @GET
    fun downloadFirmware(@Url fileUrl: String): Call<ResponseBody>
}
