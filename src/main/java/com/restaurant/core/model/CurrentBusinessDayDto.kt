/*
 * Wraps an optional BusinessDayDto; current becomes null when that field is absent during
 * decoding.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CurrentBusinessDayDto(
    val current: BusinessDayDto? = null,
)
