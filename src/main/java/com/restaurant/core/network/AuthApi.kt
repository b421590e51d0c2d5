/*
 * Declares Retrofit suspend calls for authentication: a staff list, a login, account signup and
 * account login (which share one response type), and a device token request. Each call sends its
 * request object as the JSON body. A non-2xx reply is thrown as an HttpException rather than
 * returned.
 */
package com.restaurant.core.network

import com.restaurant.core.model.AccountAuthResponse
import com.restaurant.core.model.AccountLoginRequest
import com.restaurant.core.model.DeviceTokenRequest
import com.restaurant.core.model.DeviceTokenResponse
import com.restaurant.core.model.LoginRequest
import com.restaurant.core.model.LoginResponse
import com.restaurant.core.model.SignupRequest
import com.restaurant.core.model.StaffDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    @GET("auth/staff")
    suspend fun staff(): List<StaffDto>

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("auth/signup")
    suspend fun signup(@Body body: SignupRequest): AccountAuthResponse

    @POST("auth/account-login")
    suspend fun accountLogin(@Body body: AccountLoginRequest): AccountAuthResponse

    @POST("auth/device-token")
    suspend fun deviceToken(@Body body: DeviceTokenRequest): DeviceTokenResponse
}
