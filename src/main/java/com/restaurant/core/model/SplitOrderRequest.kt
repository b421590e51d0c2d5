/*
 * Serializable pairing of a list of item ids with one target table id, both required.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SplitOrderRequest(
    val itemIds: List<String>,
    val targetTableId: String
)
