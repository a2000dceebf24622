/*
 * Declares three GET calls to the same api.php endpoint, which differ only in query parameters and
 * DTO type. The @Json marker makes JsonXmlConverterFactory parse their bodies with Gson.
 */
package com.elvibex.android.data.restapi

import com.elvibex.android.data.dto.CategoriesDto
import com.elvibex.android.data.dto.MediasDto
import com.elvibex.android.data.restapi.retrofit.Json
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Each call takes its query string from the caller's map. The Response wrapper keeps the status
 * code and headers visible to the subscriber.
 */
interface Api {

    @Json
    @GET("api.php?")
    fun getMusicCategories(
        @QueryMap params: Map<String, String>
    ): Single<Response<CategoriesDto>>

    @Json
    @GET("api.php?")
    fun getMedias(
        @QueryMap params: Map<String, String>
    ): Single<Response<MediasDto>>

    /**
     * Shares CategoriesDto with getMusicCategories; only the params passed tell them apart.
     */
    @Json
    @GET("api.php?")
    fun getMediaCategories(
        @QueryMap params: Map<String, String>
    ): Single<Response<CategoriesDto>>
}
