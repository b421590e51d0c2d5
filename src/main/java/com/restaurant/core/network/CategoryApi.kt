/*
 * Declares Retrofit suspend calls to list, create, update and delete categories. Each call returns
 * the affected CategoryDto.
 */
package com.restaurant.core.network

import com.restaurant.core.model.CategoryDto
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.UpdateCategoryRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CategoryApi {
    @GET("categories")
    suspend fun list(@Query("includeInactive") includeInactive: Boolean = false): List<CategoryDto>

    @POST("categories")
    suspend fun create(@Body body: CreateCategoryRequest): CategoryDto

    @PATCH("categories/{id}")
    suspend fun update(
        @Path("id") id: String,
        @Body body: UpdateCategoryRequest,
    ): CategoryDto

    @DELETE("categories/{id}")
    suspend fun delete(@Path("id") id: String): CategoryDto
}
