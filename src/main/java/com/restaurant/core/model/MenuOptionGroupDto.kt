/*
 * Serializable link between a menu and an option group, embedding the group's full data.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MenuOptionGroupDto(
    val menuId: String,
    val optionGroupId: String,
    val displayOrder: Int = 0,
    val optionGroup: OptionGroupDto
)
