/*
 * Serializable category-creation input; unlike CategoryDto, a missing displayOrder stays null
 * instead of becoming zero.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateCategoryRequest(
    val name: String,
    val displayOrder: Int? = null,
    val parentId: String? = null
)
