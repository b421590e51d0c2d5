/*
 * Declares Retrofit suspend calls for the waiting list: listing entries, reading a summary,
 * registering, setting a status and calling an entry. Each write returns the changed WaitingDto.
 */
package com.restaurant.core.network

import com.restaurant.core.model.CreateWaitingRequest
import com.restaurant.core.model.UpdateWaitingStatusRequest
import com.restaurant.core.model.WaitingDto
import com.restaurant.core.model.WaitingSummaryDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface WaitingApi {
    @GET("waitings")
    suspend fun list(@Query("includeFinished") includeFinished: Boolean = false): List<WaitingDto>

    @GET("waitings/summary")
    suspend fun summary(): WaitingSummaryDto

    @POST("waitings")
    suspend fun register(@Body body: CreateWaitingRequest): WaitingDto

    @PATCH("waitings/{id}/status")
    suspend fun setStatus(
        @Path("id") id: String,
        @Body body: UpdateWaitingStatusRequest,
    ): WaitingDto

    @PATCH("waitings/{id}/call")
    suspend fun call(@Path("id") id: String): WaitingDto
}
