package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Only id, categoryId, name and price are required; the rest decode to these defaults.
 */
@Serializable
data class MenuDto(
    val id: String,
    val categoryId: String,
    val name: String,
    val price: Int,
    val description: String? = null,
    val imageUrl: String? = null,
    val displayOrder: Int = 0,
    val isActive: Boolean = true,
    val isSoldOut: Boolean = false,
    val isRecommended: Boolean = false,
    val optionGroups: List<MenuOptionGroupDto> = emptyList(),
)
