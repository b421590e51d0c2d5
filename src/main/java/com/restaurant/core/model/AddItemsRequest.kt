/*
 * Serializable wrapper holding a list of CreateOrderItemRequest entries under one items field.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AddItemsRequest(
    val items: List<CreateOrderItemRequest>
)
