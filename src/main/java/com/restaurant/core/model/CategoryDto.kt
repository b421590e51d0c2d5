/*
 * Serializable category record; fields left out of the input default to display order zero,
 * active, and no parent.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: String,
    val name: String,
    val displayOrder: Int = 0,
    val isActive: Boolean = true,
    val parentId: String? = null
)
