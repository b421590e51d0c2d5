/*
 * Serializable order line holding a menu id, a quantity and option ids that default to null.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderItemRequest(
    val menuId: String,
    val quantity: Int,
    val optionIds: List<String>? = null,
)
