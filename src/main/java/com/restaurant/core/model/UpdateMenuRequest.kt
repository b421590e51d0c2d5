/*
 * Carries any subset of menu fields as one serializable update payload.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from decoded input become null.
 */
@Serializable
data class UpdateMenuRequest(
    val categoryId: String? = null,
    val name: String? = null,
    val price: Int? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val displayOrder: Int? = null,
    val isRecommended: Boolean? = null,
    val isActive: Boolean? = null
)
