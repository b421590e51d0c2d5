/*
 * Serializable grid size given as row and column counts; missing fields decode as zero.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GridDto(
    val rows: Int = 0,
    val cols: Int = 0,
)
