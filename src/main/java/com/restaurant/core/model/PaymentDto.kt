/*
 * Holds a payment's id, integer amount and method, serializable through kotlinx.serialization.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PaymentDto(
    val id: String,
    val amount: Int,
    val method: String
)
