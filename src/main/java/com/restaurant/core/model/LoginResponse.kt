/*
 * Serializable access token plus StaffDto user, which must also be @Serializable.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(val accessToken: String, val user: StaffDto)
