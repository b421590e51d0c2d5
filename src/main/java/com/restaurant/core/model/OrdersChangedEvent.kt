/*
 * Serializable order-change event; every field has a default, so decoding tolerates any missing
 * key.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrdersChangedEvent(
    val type: String = "",
    val orderId: String = "",
    val tableId: String? = null,
    val tableName: String? = null,
    val orderType: String? = null,
    val totalAmount: Int = 0,
)
