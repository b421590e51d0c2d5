/*
 * Serializable payload pairing a phone number with a party size for a waiting entry.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateWaitingRequest(
    val phone: String,
    val partySize: Int,
)
