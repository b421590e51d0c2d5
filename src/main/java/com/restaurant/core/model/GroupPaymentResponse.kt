/*
 * Serializable result of a group payment, holding a paid count and an integer total amount.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupPaymentResponse(
    val paidCount: Int,
    val totalAmount: Int,
)
