/*
 * Holds the data for creating a menu item; only categoryId, name and price are required.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent from the decoded input.
 */
@Serializable
data class CreateMenuRequest(
    val categoryId: String,
    val name: String,
    val price: Int,
    val description: String? = null,
    val imageUrl: String? = null,
    val displayOrder: Int? = null,
    val isRecommended: Boolean? = null
)
