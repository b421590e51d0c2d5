/*
 * Serializable category update payload in which every field is nullable and defaults to null when
 * absent from the input.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCategoryRequest(
    val name: String? = null,
    val displayOrder: Int? = null,
    val isActive: Boolean? = null,
)
