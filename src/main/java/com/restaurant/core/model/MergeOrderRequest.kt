/*
 * Serializable request whose only field is the ID of the source order to merge.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MergeOrderRequest(
    val sourceOrderId: String
)
