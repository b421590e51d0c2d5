package com.restaurant.core.model

import kotlinx.serialization.Serializable

/** 單日報表摘要。 */
@Serializable
data class BusinessCalendarDayDto(
    val id: String,
    val businessDate: String,
    val openedAt: String? = null,
    val closedAt: String? = null,
    val status: String = "CLOSED",
    val openingCash: Int = 0,
    val sales: Int = 0,
)
