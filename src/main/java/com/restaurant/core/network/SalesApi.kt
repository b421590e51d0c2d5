/*
 * Declares one Retrofit call that fetches a sales summary. Both date strings are required and are
 * sent unchanged as query parameters.
 */
package com.restaurant.core.network

import com.restaurant.core.model.SalesSummaryDto
import retrofit2.http.GET
import retrofit2.http.Query

interface SalesApi {
    @GET("sales/summary")
    suspend fun summary(
        @Query("fromDate") fromDate: String,
        @Query("toDate") toDate: String,
    ): SalesSummaryDto
}
