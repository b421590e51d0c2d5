package com.restaurant.core.model

import kotlinx.serialization.Serializable

/** 單月營業日清單。 */
@Serializable
data class BusinessCalendarDto(
    val year: Int,
    val month: Int,
    val monthTotal: Int = 0,
    val days: List<BusinessCalendarDayDto> = emptyList(),
)
