/*
 * Serializable grid-size payload whose rows and cols have no defaults, so both must be present
 * when decoded.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateGridRequest(
    val rows: Int,
    val cols: Int,
)
