/*
 * Holds one order, with its optional table, line items and payments, as a data class that
 * kotlinx.serialization can encode and decode.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Fields absent from decoded input take their defaults: POS type, OPEN status, zero total and
 * empty lists.
 */
@Serializable
data class OrderDto(
    val id: String,
    val tableId: String? = null,
    val table: TableSummaryDto? = null,
    val orderType: String = "POS",
    val status: String = "OPEN",
    val totalAmount: Int = 0,
    val staffName: String? = null,
    val cancelReason: String? = null,
    val items: List<OrderItemDto> = emptyList(),
    val payments: List<PaymentDto> = emptyList(),
    val createdAt: String? = null
)
