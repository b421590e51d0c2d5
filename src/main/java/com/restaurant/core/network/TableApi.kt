/*
 * Declares Retrofit suspend calls for the table layout: reading an overview, creating or updating
 * a table, changing the grid and running a setup. Every call, writes included, returns a full
 * TableOverviewDto. Callers therefore get the whole layout back after each change.
 */
package com.restaurant.core.network

import com.restaurant.core.model.CreateTableRequest
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.model.TableOverviewDto
import com.restaurant.core.model.UpdateGridRequest
import com.restaurant.core.model.UpdateTableRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface TableApi {
    @GET("tables")
    suspend fun overview(): TableOverviewDto

    @POST("tables")
    suspend fun create(@Body body: CreateTableRequest): TableOverviewDto

    @PATCH("tables/{id}")
    suspend fun update(
        @Path("id") id: String,
        @Body body: UpdateTableRequest,
    ): TableOverviewDto

    @PATCH("tables/grid")
    suspend fun updateGrid(@Body body: UpdateGridRequest): TableOverviewDto

    @POST("tables/setup")
    suspend fun setup(@Body body: SetupTablesRequest): TableOverviewDto
}
