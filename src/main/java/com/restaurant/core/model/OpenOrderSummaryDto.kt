/*
 * Serializable summary of an order's total, item counts and optional first item name and creation
 * time.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenOrderSummaryDto(
    val id: String,
    val totalAmount: Int,
    val itemCount: Int,
    val firstItemName: String? = null,
    val distinctItemCount: Int = 0,
    val createdAt: String? = null,
)
