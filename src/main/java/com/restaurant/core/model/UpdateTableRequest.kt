/*
 * Holds a partial table edit for serialization; every field is nullable and defaults to null when
 * absent from the input.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTableRequest(
    val name: String? = null,
    val gridRow: Int? = null,
    val gridCol: Int? = null,
    val rowSpan: Int? = null,
    val colSpan: Int? = null,
    val isActive: Boolean? = null
)
