/*
 * Serializable moved, resized and hidden counts, each zero when missing from decoded input.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GridChangeDto(
    val moved: Int = 0,
    val resized: Int = 0,
    val hidden: Int = 0,
)
