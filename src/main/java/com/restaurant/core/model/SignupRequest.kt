/*
 * Serializable signup body holding an email, a password, a store name and an owner PIN.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SignupRequest(
    val email: String,
    val password: String,
    val storeName: String,
    val ownerPin: String
)
