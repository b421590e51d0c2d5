package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Only id and name are required; a group without options decodes with an empty list.
 */
@Serializable
data class OptionGroupDto(
    val id: String,
    val name: String,
    val isActive: Boolean = true,
    val isRequired: Boolean = false,
    val minSelect: Int = 0,
    val maxSelect: Int = 1,
    val options: List<OptionDto> = emptyList(),
)
