/*
 * Declares Retrofit suspend calls for the business day lifecycle. They read the current day, open
 * a day from a request body, and cancel, close or reopen a day chosen by id. A separate call
 * fetches a calendar for one month.
 */
package com.restaurant.core.network

import com.restaurant.core.model.BusinessCalendarDto
import com.restaurant.core.model.BusinessDayDto
import com.restaurant.core.model.CurrentBusinessDayDto
import com.restaurant.core.model.OpenBusinessDayRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BusinessDayApi {
    @GET("business-days/current")
    suspend fun current(): CurrentBusinessDayDto

    @POST("business-days/open")
    suspend fun open(@Body body: OpenBusinessDayRequest): BusinessDayDto

    /**
     * Has no return type, so the response body is dropped and only success or a thrown error
     * reaches the caller.
     */
    @POST("business-days/{id}/cancel-open")
    suspend fun cancelOpen(@Path("id") id: String)

    @POST("business-days/{id}/close")
    suspend fun close(@Path("id") id: String): BusinessDayDto

    @POST("business-days/{id}/reopen")
    suspend fun reopen(@Path("id") id: String): BusinessDayDto

    /**
     * Any Int is sent as is; the month range is not checked on this side.
     */
    @GET("business-days/calendar")
    suspend fun calendar(
        @Query("year") year: Int,
        @Query("month") month: Int,
    ): BusinessCalendarDto
}
