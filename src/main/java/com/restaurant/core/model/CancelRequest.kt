/*
 * Serializable payload with an optional reason that defaults to null when omitted.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CancelRequest(
    val reason: String? = null
)
