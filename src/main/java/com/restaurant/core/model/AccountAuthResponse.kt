/*
 * Serializable token payload; email and store use their defaults when absent from the input.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountAuthResponse(
    val accessToken: String,
    val email: String = "",
    val store: StoreDto? = null
)
