/*
 * Serializable pair of email and password, both required with no defaults.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountLoginRequest(
    val email: String,
    val password: String
)
