/*
 * Carries one order line, with its price, quantity, options text and status, as serializable data.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding needs every field that has no default, and lineTotal is stored as given rather than
 * computed here.
 */
@Serializable
data class OrderItemDto(
    val id: String,
    val menuName: String,
    val unitPrice: Int,
    val quantity: Int,
    val optionsJson: String = "[]",
    val lineTotal: Int,
    val status: String = "ACTIVE",
    val cancelReason: String? = null
)
