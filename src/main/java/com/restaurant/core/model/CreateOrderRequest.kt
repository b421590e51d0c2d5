/*
 * Serializable order payload in which items must be present, while id, tableId and orderType
 * default to null.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRequest(
    val id: String? = null,
    val tableId: String? = null,
    val orderType: String? = null,
    val items: List<CreateOrderItemRequest>,
)
