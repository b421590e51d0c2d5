/*
 * Declares Retrofit suspend calls for option groups and the options inside them. Group calls
 * address a group by id. Option calls under options/{optionId} address one option without naming
 * its group. Adding, editing or removing an option returns an OptionGroupDto rather than a single
 * option, so the caller receives group-level data after each option change.
 */
package com.restaurant.core.network

import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.CreateOptionRequest
import com.restaurant.core.model.OptionGroupDto
import com.restaurant.core.model.UpdateOptionGroupRequest
import com.restaurant.core.model.UpdateOptionRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OptionGroupApi {
    @GET("option-groups")
    suspend fun list(@Query("includeInactive") includeInactive: Boolean = false): List<OptionGroupDto>

    @POST("option-groups")
    suspend fun create(@Body body: CreateOptionGroupRequest): OptionGroupDto

    @PATCH("option-groups/{id}")
    suspend fun update(
        @Path("id") id: String,
        @Body body: UpdateOptionGroupRequest,
    ): OptionGroupDto

    @DELETE("option-groups/{id}")
    suspend fun delete(@Path("id") id: String): OptionGroupDto

    @POST("option-groups/{id}/options")
    suspend fun addOption(
        @Path("id") id: String,
        @Body body: CreateOptionRequest,
    ): OptionGroupDto

    @PATCH("option-groups/options/{optionId}")
    suspend fun updateOption(
        @Path("optionId") optionId: String,
        @Body body: UpdateOptionRequest,
    ): OptionGroupDto

    @DELETE("option-groups/options/{optionId}")
    suspend fun deleteOption(@Path("optionId") optionId: String): OptionGroupDto
}
