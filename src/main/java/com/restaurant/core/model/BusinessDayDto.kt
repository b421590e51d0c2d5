package com.restaurant.core.model

import kotlinx.serialization.Serializable

// ─── Business Day ────────────────────────────────────────────────────────────

@Serializable
data class BusinessDayDto(
    val id: String,
    val businessDate: String,
    val openedAt: String? = null,
    val closedAt: String? = null,
    val openingCash: Int = 0,
    val openedByName: String? = null,
    val status: String = "OPEN"
)
