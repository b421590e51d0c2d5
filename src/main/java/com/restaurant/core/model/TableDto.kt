package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Grid cells are 0-based; a table without an open order has openOrder null.
 */
@Serializable
data class TableDto(
    val id: String,
    val name: String,
    val gridRow: Int = 0,
    val gridCol: Int = 0,
    val rowSpan: Int = 1,
    val colSpan: Int = 1,
    val openOrder: OpenOrderSummaryDto? = null,
)
