/*
 * Serializable request body that gives table setup dimensions as row and column counts.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SetupTablesRequest(
    val rows: Int,
    val cols: Int
)
