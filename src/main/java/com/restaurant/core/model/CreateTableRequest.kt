/*
 * Serializable payload carrying a table name plus the grid row and column where it sits.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTableRequest(
    val name: String,
    val gridRow: Int,
    val gridCol: Int,
)
