/*
 * Serializable result pairing two OrderDto values, the source order and the target order.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SplitOrderResponse(
    val source: OrderDto,
    val target: OrderDto
)
