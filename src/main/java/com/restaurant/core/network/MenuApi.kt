/*
 * Declares Retrofit suspend calls for menu items: a filtered list, create, update, a sold-out
 * flag, delete, and setting an item's option groups. Every write returns the resulting MenuDto, so
 * the caller gets the item's new state from the same call.
 */
package com.restaurant.core.network

import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.SetOptionGroupsRequest
import com.restaurant.core.model.SoldOutRequest
import com.restaurant.core.model.UpdateMenuRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MenuApi {
    @GET("menus")
    suspend fun list(
        @Query("categoryId") categoryId: String? = null,
        @Query("includeInactive") includeInactive: Boolean = false,
    ): List<MenuDto>

    @POST("menus")
    suspend fun create(@Body body: CreateMenuRequest): MenuDto

    @PATCH("menus/{id}")
    suspend fun update(
        @Path("id") id: String,
        @Body body: UpdateMenuRequest,
    ): MenuDto

    @PATCH("menus/{id}/sold-out")
    suspend fun setSoldOut(
        @Path("id") id: String,
        @Body body: SoldOutRequest,
    ): MenuDto

    @DELETE("menus/{id}")
    suspend fun delete(@Path("id") id: String): MenuDto

    @PUT("menus/{id}/option-groups")
    suspend fun setOptionGroups(
        @Path("id") id: String,
        @Body body: SetOptionGroupsRequest,
    ): MenuDto
}
