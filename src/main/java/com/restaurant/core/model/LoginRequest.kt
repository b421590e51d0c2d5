/*
 * Serializable pair of user id and PIN strings for login.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val userId: String, val pin: String)
