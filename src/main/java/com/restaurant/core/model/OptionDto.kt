/*
 * Serializable record of one option in an option group, carrying its price, order and active flag.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Fields left out of the input take their defaults: zero extra price, zero order, active.
 */
@Serializable
data class OptionDto(
    val id: String,
    val optionGroupId: String,
    val name: String,
    val extraPrice: Int = 0,
    val displayOrder: Int = 0,
    val isActive: Boolean = true,
)
